/*
 * Base screen for collecting serial numbers (SNs) into snList from several kinds of input: a
 * camera capture screen, hardware scanners that deliver codes by broadcast or Handler, and a
 * physical key. Scanners are attached in onResume and detached in onPause, and every scan path
 * ends in doScanResult. doScanResult rejects empty and duplicate codes, then either adds the code
 * at once or, when isValidate is set, asks the server and adds it in onSuccess. Subclasses supply
 * request() and are expected to set scanAdapter, snList and outboundOrderPart, because the shared
 * code uses them directly.
 */
package com.valtario.bluetooth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.AlpsAndroidDevice;
import com.valtario.bluetooth.service.BroadcastReceiverDevice;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.service.MiTeU8000Device;
import com.valtario.common.imp.ScanListenering;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.StockPartSn;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class StockScanActivity extends Activity implements View.OnClickListener,ScanListenering, ApiAsyncTask.ApiRequestListener{
    protected SharedPreferences sp;
    protected StockScanAdapter scanAdapter;
    /**
     * Serials collected on this screen, newest first. Each add path inserts at index 0, and the
     * camera screen replaces the whole list when it returns.
     */
    protected ArrayList<String> snList;
    /**
     * Serials that also count as duplicates. This class only creates it empty, reads it and passes
     * it to the camera screen as "allList".
     */
    protected ArrayList<String> totalSnList;
    protected TextView qtyStockTV;
    protected TextView qtyPlanTV;
    protected ProgressUtils progressUtils;
    /**
     * When true, doScanResult checks each code with the server before adding it; when false, a
     * code is added without any check.
     */
    protected boolean isValidate = false;
    /**
     * Order line that bounds camera rescanning and whose warehouse and goods id a validated serial
     * must match; onSuccess dereferences it with no null check.
     */
    protected OutboundOrderPart outboundOrderPart;
    protected SubListView snLV;
    /**
     * Created only when a scan device exists, so every play call assumes a scanner was present at
     * onCreate.
     */
    private SoundPool soundPool;
    private int soundId_long;
    private int soundId_error;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked on every API level except 26 (O); on that level the orientation
        // request is skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }
        super.onCreate(savedInstanceState);
        if (sp == null) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }
        if (totalSnList == null) {
            totalSnList = new ArrayList<>();
        }
        // Sounds are loaded only when a global scan device is configured; onDestroy releases them
        // under the same condition.
        if (MyApplication.getScanDeivice() != null){
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            // A HuaWeiZBK device is reopened at once only if an address was saved earlier from the
            // device list; with no saved address it stays closed until the user picks one.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String deviceAddress = sp.getString("device_address_scan", "");
                if (!TextUtils.isEmpty(deviceAddress)){
                    MyApplication.getScanDeivice().setDeviceName(deviceAddress);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the device and drops all four receivers that onResume registers, so the two
        // methods must stay paired; unregistering a receiver that was never registered throws.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan();
        }
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(ajzsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 以广播方式接收扫描结果
        IntentFilter filter = new IntentFilter();
        // The shared filter holds only "scan.rcv.message" when mScanReceiver is registered.
        // "com.scanner.broadcast" is added afterwards, so the filter passed for ajzsReceiver
        // contains both actions.
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver,filter);
        filter.addAction("com.scanner.broadcast");//注册要广播的意图过滤器
        registerReceiver(ajzsReceiver,filter);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, intentFilter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("action.broadcast.smartshell.data");
        filter1.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filter1);
        // Only ChengWei C4000 and MiTe U8000 devices get output mode 0 and myHandler, so their
        // results arrive as Handler messages. Alps and broadcast devices get only the activity and
        // an open call; any other device type is not opened here.
        if (MyApplication.getScanDeivice() != null) {
            // 设置输出模式
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device|| MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(this);
                // 注册Handler
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            } else {
                if (MyApplication.getScanDeivice() instanceof AlpsAndroidDevice || MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice) {
                    MyApplication.getScanDeivice().setActivity(this);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // The submit action is left entirely to the subclass.
            case  R.id.right:
                request();
                break;
            case R.id.camera_rl:
                // The camera screen receives the current list plus the exclusion list, and its
                // result comes back under request code 200.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                intent.putExtra("allList", totalSnList);
                intent.putExtra("list", snList);
                startActivityForResult(intent, 200);
                break;
            case R.id.guns_rl:
                // A HuaWeiZBK device cannot scan until an address is saved, so the user is told to
                // pair first. Other devices are opened directly, and with no device a toast shows
                // R.string.carame_sacan.
                if (MyApplication.getScanDeivice() != null) {
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        String deviceAddress = sp.getString("device_address_scan", "");
                        if (TextUtils.isEmpty(deviceAddress)){
                            Utils.makeEventToast(getApplicationContext(),getString(R.string.matching_bluetooth),true);
                            return;
                        }
                        MyApplication.getScanDeivice().setDeviceName(deviceAddress);
                    }
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
                    MyApplication.getScanDeivice().openScan();
                } else {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
                }
                break;

        }
    }

    public abstract void request();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts as "" rather than null, so a request-code-1 result whose code is neither 1 nor 2
        // passes the null check and changes nothing.
        String deviceAddress = "";
        // Result -2 means the camera screen is done. Its list replaces snList outright, including
        // an empty list that hides the serial panel.
        if (requestCode == 200 && -2 == resultCode) {
            if (data == null) return;
            snList = data.getStringArrayListExtra("list");
            if (snList == null) return;
            if (snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                if (qtyStockTV != null) {
                    qtyStockTV.setText(snList.size() + "");
                }
                scanAdapter.refresh(snList);
            } else {
                // Every serial was removed on the scan screen.
                findViewById(R.id.sn_ll).setVisibility(View.GONE);
                if (qtyStockTV != null) {
                    qtyStockTV.setText("0");
                }
                scanAdapter.refresh(snList);
            }
        } else if (requestCode == 200 && -3 == resultCode) {
            if (data == null) return;
            snList = data.getStringArrayListExtra("list");
            if (snList == null) return;
            if (snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                scanAdapter.refresh(snList);
                if (qtyStockTV != null) {
                    qtyStockTV.setText(snList.size() + "");
                }

            }
            // 如果没有扫描完就继续扫描
            if (outboundOrderPart == null || snList.size() < outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                        intent.putExtra("isScanSN", true);
                        intent.putExtra("list", snList);
                        intent.putExtra("allList", totalSnList);
                        startActivityForResult(intent, 200);
                    }
                }, 1000);
            }
        }

        //蓝牙回传
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            //获得蓝牙返回的数据,判断是打印机还是扫描枪
            int code = data.getIntExtra("code", 0);
            // Code 1 carries a printer address and code 2 a scanner address; only the scanner
            // branch below acts on the address.
            if (code == 1) {
                deviceAddress = data.getExtras().getString("device_address_print");
            } else if (code == 2) {
                deviceAddress = data.getExtras().getString("device_address_scan");
            }
            if (deviceAddress == null) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.blue_address_empty), true);
                return;
            }
            if ((code == 2)) {
                if (MyApplication.getScanDeivice() != null) {
                    // Closing before renaming makes the HuaWeiZBK reconnect to the newly chosen
                    // address instead of staying on the old one.
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        HuaWeiZBK scanner = (HuaWeiZBK) MyApplication.getScanDeivice();
                        scanner.closeScan();
                        scanner.setDeviceName(deviceAddress);
                        scanner.openScan();
                    }
                }
            }
        }
    }

    @Override
    public void delSn_onClick(int position) {
        snList.remove(position);
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        if (qtyStockTV != null) {
            qtyStockTV.setText(snList.size() + "");
        }
        scanAdapter.refresh(snList);
    }

    @Override
    public void onScan(TextView codeTV2) {

    }

    /**
     * 嘉立信蓝牙扫描枪
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The length is checked against the array before decoding. For example, a 5-byte array
            // with length 7 is dropped, and length 0 yields "" which doScanResult ignores.
            // Decoding uses the platform default charset.
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            if (barocode == null || barocodelen < 0 || barocodelen > barocode.length) {
                return;
            }
            String barcodeStr = new String(barocode, 0, barocodelen);
            MyApplication.getScanDeivice().stopScan();
            String barcode_str = Utils.replaceBlank(barcodeStr);
            doScanResult(barcode_str);
        }
    };
    /**
     * wifi扫描枪
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "value" extra gives null, which doScanResult drops through its
            // TextUtils.isEmpty check.
            String rcvBarcode = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(rcvBarcode);
        }
    };

    /**
     * 爱家掌上物流扫描枪
     */
    private BroadcastReceiver ajzsReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            String scannerData = arg1.getStringExtra("data");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(scannerData);
        }
    };

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始扫描
                case 0:
                    doScanResult("");
                    break;
                // 扫描结果
                case 1:
                    // msg.obj must be non-null for message 1, since toString is called on it
                    // directly.
                    String barcode = Utils.replaceBlank(msg.obj.toString());
                    doScanResult(barcode);
                    break;
            }
        }
    };

    /**
     * 蓝牙扫描枪接受广播
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.broadcast.smartshell.data".equals(action)) {
                String data = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(data)) {
                    String barcode = null;
                    // Keeps the text after the first colon. For example, "SN:A1" gives "A1" and
                    // "X:Y:Z" gives "Y:Z"; data with no colon is used whole.
                    if (data.indexOf(":") > -1) {
                        barcode = data.substring(data.indexOf(":") + 1, data.length());
                    } else {
                        barcode = data;
                    }
                    barcode = Utils.replaceBlank(barcode.toString());
                    doScanResult(barcode);
                }
            }
            if ("com.smartshell.device.ack".equals(action)) {
                // Only ack value 1000 produces the connected toast; any other ack value, or a
                // missing one, is ignored.
                int result = intent.getIntExtra("ack", 0);
                if (result == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);

                }
            }
        }
    };


    private void doScanResult(String barcode_str) {
        // Every scan path funnels here. Empty or null input is dropped silently, and a code
        // already in either list gets the error beep.
        if (TextUtils.isEmpty(barcode_str)) return;
        if (snList.contains(barcode_str)||totalSnList.contains(barcode_str)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            return;
        }
        if (isValidate) {//需要校验用这个
            // With no network the code skips validation and is added through noNetwork, so offline
            // scans can contain serials the server would reject.
            if (!Utils.isNetworkAvailable(this)) {
                noNetwork(barcode_str);
                return;
            }
            // The serial is URL-encoded into the query. The reply is handled asynchronously in
            // onSuccess or onError through this activity as the request listener.
            String uri = "/eidpws/scm/stockPartSn/findStockSnBySn?sn=";
            uri += Uri.encode(barcode_str);
            MarketAPI.getRequest(getApplicationContext(), this, uri);
        } else {
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            // Index 0 keeps the newest scan at the top of the list.
            snList.add(0, barcode_str);
            scanAdapter.refresh(snList);
            if (qtyStockTV != null) {
                qtyStockTV.setText(snList.size() + "");
            }
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getScanDeivice() != null) {
            // Release follows the same device check as creation, so a pool is only released when
            // one could have been built.
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
        if (myHandler != null) {
            myHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 单击物理扫描按钮
        if (keyCode == 139 && event.getRepeatCount() == 0) {
            if (MyApplication.getScanDeivice() != null) {
                MyApplication.getScanDeivice().scan();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns an unshown dialog that the caller must show. Confirming dismisses it before
     * deleting, so position is used only after the user agrees.
     */
    public Dialog newPromptDailog(final int position) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(getString(R.string.sure_delete_order));
        builder.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delSn_onClick(position);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.bluetooth_menu2, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //连接扫描枪
            case R.id.scan:
                // The list screen is told to store the choice under "device_address_scan", the
                // same key that onCreate and the scan button read. Its result returns under
                // request code 1.
                Intent serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                serverIntent.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent, 1);
                return true;
        }
        return false;
    }

    @Override
    public void onSuccess(String resquestUrl, Object result) throws JSONException, Exception {
        // Only the serial lookup is handled; replies for any other URL are ignored here.
        if (resquestUrl.contains("/eidpws/scm/stockPartSn/findStockSnBySn")) {
            StockPartSn stockPartSn = FastJsonUtils.getSingleBean(result.toString(), StockPartSn.class);
            // An empty warehouse id means the server has no stock record for the serial.
            if (TextUtils.isEmpty(stockPartSn.getWarehouseId())) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_exist_database), false);
                return;
            }
            // The serial must sit in the same warehouse as the order's parent object.
            if (!(outboundOrderPart.getParentObj().getWarehouseId().equals(stockPartSn.getWarehouseId()))) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_own_warehouse), false);
                return;
            }
            // Checked again because the reply is asynchronous. Two scans of the same serial can
            // both pass doScanResult before either reply adds it, and only snList is rechecked
            // here, not totalSnList.
            if (snList.contains(stockPartSn.getSn())) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
                return;
            }
            boolean isTrue = false;

            // The serial is accepted only when its part record id equals the order line's goods
            // id; otherwise it is reported as not in the database.
            if (outboundOrderPart.getGoods().getId().equals(stockPartSn.getPartRecId())) {
                isTrue = true;
                snList.add(0, stockPartSn.getSn());
                scanAdapter.refresh(snList);
                if (qtyStockTV != null) {
                    qtyStockTV.setText(snList.size() + "");
                }
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            }

            if (!isTrue) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_exist_database), false);
            } else {
                soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            }

        }

    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        // Server and network failures are shown as a toast only, and the scanned code is not
        // added.
        Utils.makeEventToast(this, msg, true);
    }

    private void noNetwork(String barcode_str) {
        // Falls back to unvalidated entry: warns about the network but still plays the success
        // beep and adds the serial as in the non-validating path.
        Utils.makeEventToast(getApplicationContext(), getString(R.string.no_network), true);
        soundPool.play(soundId_long, 1, 1, 0, 0, 1);
        snList.add(0, barcode_str);
        scanAdapter.refresh(snList);
        if (qtyStockTV != null) {
            qtyStockTV.setText(snList.size() + "");
        }
        findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
    }
}
