/*
 * Downloads the address list from the server once per start and writes it to a local XML file
 * through FileManager. onStart sends the GET request with this service as listener. onSuccess
 * turns the body into AddressInfo beans on a new thread, builds the file, then posts message 1 to
 * the handler, which stops the service. onError stops the service directly. onHandleIntent is
 * empty, so the work runs from onStart and the request callbacks, not from the IntentService
 * worker queue.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valtario.common.bean.AddressInfo;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddressSynService extends IntentService implements ApiAsyncTask.ApiRequestListener {
    static final String TAG = "AddressSynService";

    SharedPreferences sp;

    /**
     * Built during construction, so it is bound to that thread's looper and stopSelf runs there
     * rather than on the parsing thread; only what == 1 stops the service and other codes are
     * ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1)
                stopSelf();
        }
    };

    public AddressSynService() {
        super("AddressSynService");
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
       // This service is passed as the listener, so the response returns through onSuccess or
       // onError with this same path as url.
       MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/addressInfo/find");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onSuccess(String url, final Object obj) throws JSONException, Exception {
            // Parsing and writing run off the callback thread. If anything throws, the error is
            // logged, no message is sent and stopSelf is not called from here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message=new Message();
                    try {
                        if ("/eidpws/base/addressInfo/find".equals(url)) {
                            // The whole response body is read as a JSON array of AddressInfo; the
                            // cast below assumes FastJsonUtils hands back an ArrayList.
                            List<AddressInfo> regionAreas = FastJsonUtils.getBeanList(obj.toString(), AddressInfo.class);
                            FileManager.getFileManager().buildXml((ArrayList<AddressInfo>) regionAreas);
                            message.what=1;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "address sync failed", e);
                    }
                }
            }).start();

    }

    @Override
    public void onError(String url, int statusCode, String error) {
        stopSelf();
        onDestroy();
    }
}
