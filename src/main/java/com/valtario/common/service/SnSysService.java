/*
 * Fetches the serial-number rules once and stores the body through DatabaseManager. When the body
 * is not empty, it records under tenant- and employee-specific keys that the rules are registered
 * and on which day they were fetched. The service stops after a response on this path whether or
 * not anything was saved, and also on a request error.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.Utils;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;

/**
 * 序列号更新
 */
public class SnSysService extends IntentService implements ApiAsyncTask.ApiRequestListener {
	static final String TAG = "DataLoadService";

	SharedPreferences sp;

	public SnSysService() {
		super("DataLoadService");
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
		synSn();
	}

	private void synSn() {
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/serialRule/find");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	@Override
	public void onSuccess(String url, final Object obj) throws JSONException, Exception {
		if ("/eidpws/base/serialRule/find".equals(url)) { // 序列号信息
			DatabaseManager.getInstance().insertSnStragegy(obj.toString());
			if(!TextUtils.isEmpty(obj.toString())){
				SharedPreferences.Editor editor = sp.edit();
				// Keys are prefixed with tenantId and empId: tenant T1 and employee E7 give
				// T1_E7_is_register_gt and T1_E7_toda_date, and a missing tenantId gives
				// _E7_is_register_gt.
				editor.putBoolean(sp.getString("tenantId","")+"_"+sp.getString("empId","")+"_"+"is_register_gt",true);
				editor.putString(sp.getString("tenantId","")+"_"+sp.getString("empId","")+"_"+"toda_date", Utils.getTodayDate());
				editor.commit();
			}
			stopSelf();
		}
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		stopSelf();
		onDestroy();
	}
}
