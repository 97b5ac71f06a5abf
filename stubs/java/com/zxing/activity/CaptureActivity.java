package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;

import com.valtario.common.db.DatabaseManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the camera barcode scan screen (camera and decoder cannot run here). The code it
 * "reads" is given by a test or the start through the static offer(code). Opened, it hands the
 * next code back at once with result code -2: the text under "result", and the "list" extra it
 * was given with the code added. Opened with "orderPartNo" (scanning serial numbers of an order
 * line), the code is also stored as that line's serial number (DatabaseManager.insertSN), where
 * the caller reloads it. With no code waiting it closes as cancelled, with no data.
 */
public class CaptureActivity extends Activity {
    private static final ConcurrentLinkedQueue<String> codes = new ConcurrentLinkedQueue<String>();

    /**
     * Queues a code for the next scan.
     */
    public static void offer(String code) {
        codes.add(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = codes.poll();
        if (code == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent in = getIntent();
        // A copy, as a parcelled extra would be: the caller's own list is not changed.
        ArrayList<String> list = in.getStringArrayListExtra("list") == null
                ? new ArrayList<String>() : new ArrayList<String>(in.getStringArrayListExtra("list"));
        if (!list.contains(code)) {
            list.add(code);
            if (in.hasExtra("orderPartNo")) {
                Bundle b = in.getExtras();
                DatabaseManager.getInstance().insertSN(code, String.valueOf(b.get("orderNo")),
                        String.valueOf(b.get("orderPartNo")), String.valueOf(b.get("goodsRecId")));
            }
        }
        Intent data = new Intent();
        data.putExtra("result", code);
        data.putExtra("list", list);
        setResult(-2, data);
        finish();
    }
}
