/*
 * Receives scanner broadcasts and passes each non-empty barcode to a single callback given at
 * construction.
 */
package com.valtario.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valtario.common.util.Utils;

/**
 * 扫描枪广播(android.intent.action.SCANRESULT)的接收者，把条码(extra "value")交给回调
 */
public class ScanReceiver extends BroadcastReceiver {

    public interface ResultCallBack {
        void callback(String code);
    }

    private ResultCallBack resultCallBack;

    public ScanReceiver(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("value");
        // An absent or empty value, or no callback, makes the broadcast a no-op; no error is
        // reported.
        if (TextUtils.isEmpty(code) || resultCallBack == null) {
            return;
        }
        resultCallBack.callback(Utils.replaceBlank(code));
    }
}
