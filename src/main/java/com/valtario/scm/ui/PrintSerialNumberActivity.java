/*
 * Produces serial numbers and prints them as labels on a Bluetooth printer. The serial button asks
 * the server to generate print_count_et serials, and onSuccess puts them into snList and the list
 * adapter. Alternatively a single serial comes from the text field, typed or filled by a hardware
 * or camera scan. print() starts a background thread that calls
 * BluetoothPrintActivty.sendMsg2Printer either once per list entry or print-count times for the
 * typed serial, incrementing the shared index before each call. sendMessage and sendMessageTwo
 * read that index to decide which label to send or when to stop, using either text commands or raw
 * byte data.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.bluetooth.sp200.BluetoothPrintActivty;
import com.valtario.bluetooth.sp200.ScanAndBluetoothNewActivity;
import com.valtario.common.adapter.UseGunsScanAdapter;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 打印序列号
 */
public class PrintSerialNumberActivity extends ScanAndBluetoothNewActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Generated serials shown by the adapter. onSuccess replaces the whole list, and print() uses
     * it only when the serial field is blank.
     */
    private List<String> snList = null;
    /**
     * Reset to 0 by print() and incremented before each send. sendMessage reads it as a 1-based
     * position into snList, and sendMessageTwo compares it with the print count.
     */
    private int index = 0;
    private UseGunsScanAdapter scanAdapter;
    private EditText printCount;
    private EditText snET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_serial_activity);
        // Must follow setContentView because intiView looks up views in that layout.
        intiView();
    }

    /**
     * 初始化控件
     */
    private void intiView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);
        findViewById(R.id.serial_btn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.print_serial);
        printCount = (EditText) this.findViewById(R.id.print_count_et);
        snET = (EditText) this.findViewById(R.id.sn_et);
        snList = new ArrayList<>();
        SubListView listView = (SubListView) findViewById(R.id.listview);
        // The adapter is given the initial empty list. After onSuccess swaps snList, refresh
        // passes the new list to it.
        scanAdapter = new UseGunsScanAdapter(this, snList, false, true);
        listView.setAdapter(scanAdapter);
        findViewById(R.id.scann_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.serial_btn:
                // 生成序列号
                String buildCount = printCount.getText().toString().trim();
                // A blank count or exactly "0" is rejected before any request is made.
                if (TextUtils.isEmpty(buildCount) || "0".equals(buildCount)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.print_count_empty), true);
                    return;
                }
                if (progressUtils == null) {
                    progressUtils = new ProgressUtils(this);
                }
                // The count becomes part of the request path. onSuccess handles a reply only when
                // its url equals the first path argument shown here.
                progressUtils.show();
                // 生成序列号
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockTracingLog/", buildCount + "/buildSns");
                break;
            case R.id.print_btn:
                // 打印
                print();
                break;
            case R.id.scann_btn:
                // 扫码
                intent = new Intent(getApplicationContext(), CaptureActivity.class);
                // Request code 201 is matched in onActivityResult to take the camera result.
                startActivityForResult(intent, 201);
                break;
            default:
                break;
        }

    }

    /**
     * 打印
     */
    private void print() {
        // Restarting the counter makes sendMessage and sendMessageTwo begin at the first label for
        // this run.
        index = 0;
        // A blank serial field prints the generated list. Any text in it prints that single serial
        // repeatedly instead.
        if (TextUtils.isEmpty(snET.getText().toString().trim())) {
            if (snList.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.print_serial_empty), true);
                return;
            }
            // Sending runs off the UI thread. Each serial is passed as both arguments to
            // sendMsg2Printer.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The size is read once when the thread starts.
                    int count = snList.size();
                    for (int i = 0; i < count; i++) {
                        index++;
                        BluetoothPrintActivty.sendMsg2Printer(PrintSerialNumberActivity.this, snList.get(i), snList.get(i));

                    }

                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A blank count prints the typed serial once. Otherwise it prints as many
                    // times as the number entered.
                    int count = TextUtils.isEmpty(printCount.getText().toString().trim()) ? 1 :  Integer.parseInt(printCount.getText().toString().trim());
                    for (int i = 0; i < count; i++) {
                        index++;
                        BluetoothPrintActivty.sendMsg2Printer(PrintSerialNumberActivity.this, snET.getText().toString().trim(), snET.getText().toString().trim());

                    }

                }
            }).start();
        }
    }

    /**
     * 定时打印
     */
    protected void sendMessage() {
        // Stops once index passes the list size. With 3 serials, index values 1 to 3 send items 0
        // to 2, and index 4 returns.
        if (snList.size() < index) {
            return;
        }
        // Any exception, from the printer, encoding or the sleep, ends this label quietly with no
        // message to the user.
        try {
            // This command byte array is sent before every label on both paths.
            byte[] cmd = {0x1b, 0x66, 0x01, 0x01};
            BluetoothPrintActivty.mPrinter.sendByteData(cmd);

            String message = snList.get(index - 1);
            // The text-command path is used only when the connected device is named SP200 (any
            // case) and the "sp200" preference is false or absent. Every other case goes to the
            // byte path.
            if (!sp.getBoolean("sp200", false)
                    && "SP200".equalsIgnoreCase(mConnectedDeviceName)) {
                sendcommand("SIZE 48mm,30mm\n");
                sendcommand("GAP 0,0\n");
                sendcommand("DIRECTION 1\n"); // 水平反转打印
                sendcommand("CLS\n");
                // The label holds a barcode and a text line, both containing the serial. PRINT
                // then outputs the label.
                sendcommand("BARCODE 30,10,\"128\",100,2,0,2,2,\"" + message + "\"\n");
                sendcommand("TEXT 35,120,\"A.FNT\",0,1,1,\"" + message + "\"\n");
                sendcommand("PRINT 1,1\n");
                // The two-second pause blocks the calling thread after each label.
                Thread.sleep(2000);
            } else {
                // Zero-filled padding whose length is the serial length cast to byte. A
                // 10-character serial gives 10 zero bytes.
                byte[] datas1 = new byte[(byte) message.length()];
                byte[] datas2 = { 0x1e, 0x42, 0x34, 0x79, 0x32, 0x30};
                byte[] datas3 = message.getBytes("GB2312");
                byte[] datas4 = {0x0a};
                // The header goes first, then padding, GB2312 text and newline, and that
                // padding-text-newline group is sent twice.
                BluetoothPrintActivty.mPrinter.sendByteData(datas2);
                BluetoothPrintActivty.mPrinter.sendByteData(datas1);
                BluetoothPrintActivty.mPrinter.sendByteData(datas3);
                BluetoothPrintActivty.mPrinter.sendByteData(datas4);
                BluetoothPrintActivty.mPrinter.sendByteData(datas1);
                BluetoothPrintActivty.mPrinter.sendByteData(datas3);
                BluetoothPrintActivty.mPrinter.sendByteData(datas4);
                Thread.sleep(2000);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 定时打印
     */
    protected void sendMessageTwo() {
        // Uses the same count rule as print() and stops once index passes it. With a count of 2,
        // index 1 and 2 print and 3 returns.
        int count = TextUtils.isEmpty(printCount.getText().toString().trim()) ? 1 :  Integer.parseInt(printCount.getText().toString().trim());
        if (count < index) {
            return;
        }
        try {
            byte[] cmd = {0x1b, 0x66, 0x01, 0x01};
            BluetoothPrintActivty.mPrinter.sendByteData(cmd);
            // Every label here uses the serial currently in the text field.
            String snStr = snET.getText().toString().trim();
            if (!sp.getBoolean("sp200", false)
                    && "SP200".equalsIgnoreCase(mConnectedDeviceName)) {
                sendcommand("SIZE 48mm,30mm\n");
                sendcommand("GAP 0,0\n");
                sendcommand("DIRECTION 1\n"); // 水平反转打印
                sendcommand("CLS\n");
                sendcommand("BARCODE 30,10,\"128\",100,2,0,2,2,\"" + snStr + "\"\n");
                sendcommand("TEXT 35,120,\"A.FNT\",0,1,1,\"" + snStr + "\"\n");
                sendcommand("PRINT 1,1\n");
                Thread.sleep(2000);
            } else {
                byte[] datas1 = new byte[(byte) snStr.length()];
                // This header differs from the one in sendMessage in a single byte. The rest of
                // the sequence is the same.
                byte[] datas2 = { 0x1e, 0x42, 0x34, 0x50, 0x32, 0x30};
                byte[] datas3 = snStr.getBytes("GB2312");
                byte[] datas4 = {0x0a};
                BluetoothPrintActivty.mPrinter.sendByteData(datas2);
                BluetoothPrintActivty.mPrinter.sendByteData(datas1);
                BluetoothPrintActivty.mPrinter.sendByteData(datas3);
                BluetoothPrintActivty.mPrinter.sendByteData(datas4);
                BluetoothPrintActivty.mPrinter.sendByteData(datas1);
                BluetoothPrintActivty.mPrinter.sendByteData(datas3);
                BluetoothPrintActivty.mPrinter.sendByteData(datas4);
                Thread.sleep(2000);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/stockTracingLog/".equals(url)) {
            // 序列号生成
            snList = FastJsonUtils.getBeanList(object.toString(), String.class);
            // An empty result only shows a toast. The serial section and adapter keep their
            // previous state.
            if (snList.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.serial_empty), true);
                return;
            }
            // The serial list section becomes visible once serials exist.
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            scanAdapter.refresh(snList);
        }

    }

    /**
     * An empty override of the parent's request hook.
     */
    @Override
    public void request() {
    }

    @Override
    public void onError(String url, int error, String errorDesc) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // The server's error text is shown as a toast.
        Utils.makeEventToast(getApplicationContext(), errorDesc, true);
    }

    @Override
    protected void doScanResult(String result) {
        // Empty scans are ignored without a sound.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        soundPool.play(soundId_long, 1, 1, 0, 0, 1);
        // The scan fills the serial field, so the next print repeats this serial instead of the
        // list.
        snET.setText(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 is the request code used when the camera scanner is started (200 is the inherited
        // serial-list scan). Only result code -2 carries a serial here.
        if (requestCode == 201) {
            if (-2 == resultCode) {
                // The camera activity returns the code under "result".
                String scanResult = data.getStringExtra("result");
                snET.setText(scanResult);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is closed, and soundPool released, only when the application has a scan
        // device. soundPool is nulled so it cannot be played after release.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().closeScan();
            if (null != soundPool) {
                soundPool.release();
                soundPool = null;
            }
        }
        if (myHandler != null) {
            myHandler = null;
        }
    }

}
