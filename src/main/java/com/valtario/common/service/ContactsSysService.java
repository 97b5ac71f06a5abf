/*
 * Saves the Emp list passed in the starting intent under "emps" through ContactsSyn.empsSave, then
 * shows a toast and stops. onStart reads the extra and runs the save on a new thread. The thread
 * reports the boolean result to the handler as message 1 or 0, and the handler shows the matching
 * toast and calls stopSelf. If the save throws, the stack trace is printed, no message is sent and
 * the service keeps running.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valtario.common.bean.Emp;
import com.valtario.common.util.ContactsSyn;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.ArrayList;

public class ContactsSysService extends IntentService {
    static final String TAG = "ContactsSysService";

    /**
     * Toasts are shown here rather than in the worker thread because the handler runs on the
     * thread that built the service; what 1 means empsSave returned true, what 0 means false.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.syn_contacts_success), false);
                    stopSelf();
                    break;
                case 0:
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.hava_this_contact), false);
                    stopSelf();
                    break;
            }
        }
    };

    public ContactsSysService() {
        super("ContactsSysService");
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
        Log.i(TAG,"onStart");
           // If the intent has no "emps" extra this is null, and that null is passed on to
           // empsSave unchanged.
           final ArrayList<Emp> emps= (ArrayList<Emp>) intent.getSerializableExtra("emps");
           new Thread(){
               @Override
               public void run() {
                   super.run();
                       Message message = new Message();
                       try {
                           if(new ContactsSyn().empsSave(getApplicationContext(),emps)){
                               message.what = 1;
                               handler.sendMessage(message);
                           }else{
                               message.what =0;
                               handler.sendMessage(message);
                           }
                       } catch (Throwable throwable) {
                           throwable.printStackTrace();
                       }

               }
           } .start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
