/*
 * Handles connectivity broadcasts by resending stored uploads once Wi-Fi or mobile data is
 * connected, but only in the process whose name equals the package name. One thread reads every
 * saveTraffucLog row and posts each on its own thread, deleting a row when the server answers
 * status true. Separately, it starts the image upload service when image records exist and sends
 * data_tab rows one at a time: uploadData sends the head of dataList, and onSuccess or onError
 * decide whether to drop that row and send the next, with a per-key attempt count capping retries
 * at MAX_UPLOAD.
 */
package com.valtario.common.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.traffic.util.UtilToReceiver;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionReceiver extends BroadcastReceiver implements ApiAsyncTask.ApiRequestListener {

    private Context context;
    /**
     * Non-null after the first traffic scan on this instance, which keeps this instance from
     * starting a second scan.
     */
    private Thread thread = null;
    private  HashMap<String,String> imageHp=null;
    /**
     * Set when a data upload chain begins; later broadcasts to this instance then skip
     * findDataToUpload.
     */
    private Boolean sign = false;
    /**
     * Queue of pending data rows; index 0 is the row in flight.
     */
    private List<HashMap<String,Object>> dataList;
    /**
     * Attempt count per row key, raised each time that row is sent.
     */
    private HashMap<String,Integer> hp = new HashMap<String, Integer>();
    /**
     * Key of the row in flight, used to delete it on success and to look up its attempts on error.
     */
    private String deleteKey;
    private static final int MAX_UPLOAD = 10; // 最大上传值
    @Override
    public void onReceive(final Context context, Intent intent) {
        DatabaseManager.initializeInstance(new DatabaseHelper(context),context);
        this.context=context;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean sucess = false;
        // The Wi-Fi state is checked first; the mobile network is consulted only when Wi-Fi is not
        // connected.
        NetworkInfo.State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();
        if (NetworkInfo.State.CONNECTED != mobile) {
            NetworkInfo mobileInfo = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            // A missing mobile network counts as not connected.
            NetworkInfo.State wifi = mobileInfo == null ? null : mobileInfo.getState();
            if (NetworkInfo.State.CONNECTED != wifi) {
                sucess = false;
            } else {
                sucess = true;
            }
        } else {
            sucess = true;
        }
        //网络变化时调用上传方法
        if (sucess) {
            // Work runs only when the current process name equals the package name.
            String curProcessName = getCurProcessName(context);
            if (context.getPackageName().equals(curProcessName)) {
                if (thread == null) {
                    //轮询保存流量统计的数据
                    findSaveTraffucLogData();
                }
            }
            if (context.getPackageName().equals(curProcessName)){
                if (sign==false) {
                    findDataToUpload();//查询所有数据并启动服务上传
                }
            }
        }

    }
    /**
     * 获取当前进程名称，主要为了保证在当前进程中启动
     * @param context
     * @return
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        // Returns null when no running process matches this pid, which makes both checks in
        // onReceive fail.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    // 保存流量统计信息
    private void findSaveTraffucLogData() {
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (!DatabaseManager.getInstance().tableIsExist("saveTraffucLog")) {
                    //表不存在
                } else {
                    ArrayList<String[]> arrayList = DatabaseManager.getInstance().findsaveTraffucLog();
                    int size = arrayList.size();
                    if (arrayList == null || arrayList.size() <= 0) {
                        //条件不符上传流量统计数据
                    } else {
                        for (int i = 0; i < size; i++) {
                            String[] result = arrayList.get(i);
                            //进行网络请求
                            String TrafficJs = result[0];
                            String URL = result[1];
                            String headerParam = result[2];
                            // Each row gets its own request thread, so the requests run in
                            // parallel and in no set order.
                            saveTraffucLog(TrafficJs, URL, headerParam, result[3]);
                        }
                    }
                }
            }
        };
        thread.start();
    }
    /**
     * 保存流量统计请求
     * @param trafficJs 流量统计json数据
     * @param url 请求url
     * @param headerParam 流量统计请求的头部
     * @param sid 该记录的sid
     */
    protected void saveTraffucLog(final String trafficJs, final String url,
                                  final String headerParam, final String sid) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject Trafficjson=new JSONObject(trafficJs);
                    // Sent synchronously on this thread; any exception, including a malformed
                    // response, is swallowed and the row stays for the next connection.
                    String result = UtilToReceiver.sendRequest(url,headerParam,Trafficjson);
                    if (result!=null&&!result.equals("")){
                        JSONObject object=new JSONObject(result);
                        boolean status = object.getBoolean("status");
                        if (status){
                            // Only the row that was sent is removed.
                            DatabaseManager.getInstance().deleteSaveTraffucLog(sid);
                        }
                    }

                } catch (Exception e) {
                }
            }
        }.start();
    }
    /**
     *查询所有数据并启动服务上传
     */
    private void  findDataToUpload(){
        DatabaseManager.initializeInstance(new DatabaseHelper(context),context);
        //轮询查询数据
         imageHp = DatabaseManager.getInstance().findImageAllRecoder();
        // Only starts the service; the image rows are uploaded there.
        if(imageHp!=null&&imageHp.size()>0){
            //启动图片上传
            Intent imageIntent=new Intent(context, ImageUploadService.class);
            context.startService(imageIntent);
        }
        if (DatabaseManager.getInstance().tableIsExist("data_tab")){
            // Read into memory once; rows added afterwards wait for a later run.
            dataList = DatabaseManager.getInstance().findDataAllRecoder();
            uploadData();
        }
    }

    /**
     *上传数据到后台，失败上传最大次数限制
     */
    private void uploadData() {
        // A null or empty list ends the chain; sign stays true, so this instance starts no new
        // chain.
        if(dataList!=null&&dataList.size()>0){
            sign=true;
            HashMap<String,Object> map = null;
            try {
                map = dataList.get(0);
                // Rows are stored encrypted and decrypted just before sending; a decrypt or cast
                // failure drops the row and moves on to the next.
                String jsonString = AESCoder.decrypt((String) map.get("jsonData"));
                String key = (String) map.get("key");
                String action = (String) map.get("action");
                // An empty submitTime is filled with the current date-time, so "submitTime":""
                // becomes "submitTime" set to the time of sending.
                if (jsonString.contains("submitTime")) {
                    jsonString = jsonString.replaceAll(
                            "\"submitTime\":\"\"",
                            "\"submitTime\":\"" + Utils.getCurrentDateTime()
                                    + "\"");
                }
                // Sales order creation gets the isCheck=0 query parameter added.
                if (action.equals("/eidpws/scm/salesOrder/create")){
                    action=action+"?isCheck=0";
                    MarketAPI.postRequest(context, this, jsonString, action);
                }else {
                    MarketAPI.postRequest(context, this, jsonString, action);
                }

                // Counts attempts per key, e.g. the third send of key "k" leaves hp holding 3 for
                // "k".
                if (hp.containsKey(key)) {
                    hp.put(key, hp.get(key) + 1);
                } else {
                    hp.put(key, 1);
                }
                // Remembered for the asynchronous callbacks, which act on dataList index 0.
                deleteKey = key;
            } catch (Exception e) {
                e.printStackTrace();
                dataList.remove(0);
                uploadData();
            }
        }
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        JSONObject object=new JSONObject(result.toString());
        boolean status=object.getBoolean("status");
        // Only a true status deletes the row from the database; a false status drops it from this
        // run's queue but leaves it stored.
        if (status){
            //流程结束
            DatabaseManager.getInstance().deleteData(deleteKey);
            dataList.remove(0);
            uploadData();
        }else {
            dataList.remove(0);
            uploadData();
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // After a transport error the same head row is sent again until its count reaches
        // MAX_UPLOAD; when the tenth attempt fails, the row leaves the queue but stays in the
        // database.
        if (hp.containsKey(deleteKey)) {
            if (hp.get(deleteKey) >= MAX_UPLOAD) {
                dataList.remove(0);
                hp.remove(deleteKey);
                uploadData();
            } else {
                uploadData();
            }
        } else {
            // With no count recorded for the key, the head row is simply sent again.
            uploadData();
        }

    }

}
