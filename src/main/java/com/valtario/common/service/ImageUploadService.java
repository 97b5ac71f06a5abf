/*
 * Uploads locally queued images one at a time and removes each from the queue once the server
 * accepts it. onStart loads pending records into imageHp, keyed by upload time with the file path
 * as value, then calls uploadImg. uploadImg sends the first entry the map yields and records its
 * key in deleteKey. The response or error decides whether to delete, retry or drop that record
 * before uploadImg runs again, and the service stops once imageHp is empty.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadService extends IntentService implements ApiAsyncTask.ApiRequestListener {
    static final String TAG = "ImageUploadService";
    private HashMap<String,String> imageHp = null;
    /**
     * Key of the record being uploaded; the callbacks depend on only one upload being in flight at
     * a time.
     */
    private String deleteKey;
    // 最大上传次数
    static final int MAX_UPLOAD = 5;
    // 临时保存上传记录，防止图片无效而死循环上传；
    private HashMap<String,Integer> hp = new HashMap<>();


    public ImageUploadService() {
        super("ImageUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @Deprecated
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart");
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        DatabaseManager.initializeInstance(databaseHelper, getApplicationContext());
        imageHp = DatabaseManager.getInstance().findImageAllRecoder();
        uploadImg();
    }

    private void uploadImg(){
        // Example: with two pending records, one is sent with hp count 1. On failure the next call
        // sends the first entry again, raising its count, until a count reaches 5 and that record
        // is dropped from the map.
        if(imageHp!=null && imageHp.size()>0){
            Iterator it = imageHp.entrySet().iterator();
            if(it.hasNext()){
                Map.Entry pairs = (Map.Entry)it.next();
                String uploadSystime = pairs.getKey().toString();
                Object filePath = pairs.getValue();
                if(hp.containsKey(uploadSystime)){
                    hp.put(uploadSystime,hp.get(uploadSystime)+1);
                }else{
                    hp.put(uploadSystime,1);
                }
                deleteKey = uploadSystime;
                MarketAPI.UploadAttach(getApplicationContext(), this, filePath.toString(), "/eidpws/core/common/upload");
            }
        }else{
            stopSelf();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onSuccess(String url, final Object obj) throws JSONException, Exception {
        if ("/eidpws/core/common/upload".equals(url)) { // 服务器返回结果
            Log.i("ACTION_IMG_UPLOAD",obj.toString());
            JSONArray uploadResult = new JSONArray(obj.toString());
            for (int i = 0; i < uploadResult.length(); i++) {
                JSONObject recoder = uploadResult.getJSONObject(i);
                recoder.getString("fileKey");
                boolean result = recoder.getBoolean("uploadResult");
                if (!result) {  // 上传失败上传下一条记录
                    // A record dropped after MAX_UPLOAD failures leaves only the in-memory maps,
                    // so its database row remains and it is loaded again on the next start.
                    if(hp.containsKey(deleteKey) && hp.get(deleteKey) >= MAX_UPLOAD){
                        imageHp.remove(deleteKey);
                        hp.remove(deleteKey);
                        uploadImg();
                    }else{
                        uploadImg();
                    }
                    // 上传记录为空停止Service
                    if(imageHp.isEmpty()){
                        stopSelf();
                    }
                    Log.i(TAG,"onError");
                }else{  // 上传成功删除掉已上传的记录
                    // Only a successful upload deletes the database row; the key also leaves hp,
                    // so a later record with the same key starts counting at 1.
                    DatabaseManager.getInstance().deleteImageDate(deleteKey);
                    imageHp.remove(deleteKey);
                    hp.remove(deleteKey);
                    uploadImg();
                }
            }
            if(imageHp.size()<=0){
                stopSelf();
                Log.i(TAG,"onSuccess");
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // A request error follows the same retry-or-drop rule as a failed upload result.
        if(hp.containsKey(deleteKey) && hp.get(deleteKey) >= MAX_UPLOAD){
            imageHp.remove(deleteKey);
            hp.remove(deleteKey);
            uploadImg();
        }else{
            uploadImg();
        }
        if(imageHp.isEmpty()){
            stopSelf();
            onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
