/*
 * Syncs organizations and employees as a fixed chain: organizations, then users, then lower
 * employees. Each list is stored through DatabaseManager with the server timestamp. onStart sends
 * the first request, and each branch of onSuccess stores its data and sends the next request. The
 * last branch calls stopSelf, and a request error stops the service at whichever step failed. Each
 * request asks only for records newer than the last sync time of its table.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.valtario.common.bean.Emp;
import com.valtario.common.bean.GoodsType;
import com.valtario.common.bean.Organization;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpSynService extends IntentService implements ApiAsyncTask.ApiRequestListener {
    static final String TAG = "EmpSynService";

    SharedPreferences sp;

    public EmpSynService() {
        super("EmpSynService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override @Deprecated
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        sp = getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
        Log.i(TAG,"onStart");
        // Organizations go first; the employee steps start only from the organization branch of
        // onSuccess, so calling synEmp directly would skip the organization refresh.
        synOrg();
    }

    public void synEmp() {
        // Users and lower employees take their sync time from different tables, contacts_emp_tab
        // and emp_tab, so each advances on its own.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("contacts_emp_tab"));
    }

    public void synLowerEmp() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/findLowerEmp", "?lastSyncTimestamp=" + Utils.getlastSyncTime("emp_tab"));
    }

    private void synOrg() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/organization/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("org_tab"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onSuccess(String url, final Object obj) throws JSONException, Exception {
        // Exceptions are logged, and a failing step ends the chain without stopping the service.
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            DatabaseManager.initializeInstance(databaseHelper, getApplicationContext());
            // Only this last step stops the service; the other branches send the next request
            // instead. Each response is an object with a data string holding the array and a long
            // timestamp.
            if ("/eidpws/system/user/findLowerEmp".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<Emp> lowerEmps = FastJsonUtils.getBeanList(jo.getString("data"), Emp.class);
                DatabaseManager.getInstance().insertLowerEmp((ArrayList<Emp>) lowerEmps, jo.getLong("timestamp"));
                stopSelf();
            } else if ("/eidpws/system/user/find".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<Emp> emps = FastJsonUtils.getBeanList(jo.getString("data"), Emp.class);
                DatabaseManager.getInstance().insertAllEmp((ArrayList<Emp>) emps, jo.getLong("timestamp"));
                synLowerEmp();
            }else if ("/eidpws/system/organization/find".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<Organization> organizations = FastJsonUtils.getBeanList(jo.getString("data"), Organization.class);
                DatabaseManager.getInstance().insertAllOrg((ArrayList<Organization>) organizations, jo.getLong("timestamp"));
                synEmp();
            }
        } catch (Exception e) {
            Log.e(TAG, "sync step failed for " + url, e);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        stopSelf();
        onDestroy();
    }

    /**
     * Same ordering as DataLoadService's comparator. Example: "#a" against "b" returns 1, "a"
     * against "b" returns -1, and an empty short name throws from substring.
     */
    public class PinyinComparator implements Comparator<GoodsType> {
        @Override
        public int compare(GoodsType o1, GoodsType o2) {

            String sortLetters1 = o1.getShortName().substring(0, 1);
            String sortLetters2 = o2.getShortName().substring(0, 1);
            if (sortLetters1.equals("@")|| sortLetters2.equals("#")) {
                return -1;
            } else if (sortLetters1.equals("#")||sortLetters2.equals("@")) {
                return 1;
            } else {
                return sortLetters1.compareTo(sortLetters2);
            }
        }
    }

}
