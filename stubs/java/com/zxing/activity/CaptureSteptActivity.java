package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the continuous camera scan screen (camera and decoder cannot run here). The codes
 * it "reads" are given by a test or the start through the static offer(code). Opened, it hands
 * the next code back at once with result code -3 (one code read, the caller opens it again): the
 * code under "resultdata", and the "list" extra it was given with the code added unless that list
 * or "allList" holds it already. With no code waiting, scanning is over: a caller that asked for
 * single codes ("resultdata" "barcode") gets the camera closed (cancelled, no data), any other gets
 * result code -2 with the "list" as it was given (empty when none).
 */
public class CaptureSteptActivity extends Activity {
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
        Intent in = getIntent();
        // A copy, as a parcelled extra would be: the caller's own list is not changed.
        ArrayList<String> list = in.getStringArrayListExtra("list") == null
                ? new ArrayList<String>() : new ArrayList<String>(in.getStringArrayListExtra("list"));
        ArrayList<String> allList = in.getStringArrayListExtra("allList");
        Intent data = new Intent();
        String code = codes.poll();
        if (code == null) {
            if ("barcode".equals(in.getStringExtra("resultdata"))) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            data.putExtra("list", list);
            setResult(-2, data);
            finish();
            return;
        }
        if (!list.contains(code) && (allList == null || !allList.contains(code))) {
            list.add(code);
        }
        data.putExtra("list", list);
        data.putExtra("resultdata", code);
        setResult(-3, data);
        finish();
    }
}
