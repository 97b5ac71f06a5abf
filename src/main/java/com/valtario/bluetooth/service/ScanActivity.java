/*
 * Collects scanned serial numbers from several sources and keeps them in a newest-first list with
 * paged display and duplicate checks. Input arrives through broadcast receivers, a scanner-device
 * Handler, a hardware key and a camera capture screen, and every path ends in doScanResult or
 * cameraScanResult. These feed snList, which refreshUI and paging turn into adapter pages of
 * pageCount rows. Receivers are registered in onResume and unregistered in onPause, so scans are
 * handled only while the screen is in front. Subclasses supply the views and the submit action
 * through request.
 */
package com.valtario.bluetooth.service;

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
import com.valtario.common.imp.ScanListenering;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.StockScanAdapter;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;

public abstract class ScanActivity extends Activity implements View.OnClickListener,
        ScanListenering {
    /**
     * Opened from the "passwordFile" preferences; the scanner's Bluetooth address is read from the
     * "device_address_scan" key.
     */
    protected SharedPreferences sp;
    /**
     * Created only in onCreate and only when a scanner device exists; released and nulled in
     * onDestroy.
     */
    protected SoundPool soundPool;
    protected int soundId_long;
    protected int soundId_error;
    /**
     * One-based count of pages shown; refreshUI and delSn_onClick reset it to 1 and paging raises
     * it.
     */
    private int page = 1;
    /**
     * Rows per page; with 20 and 45 serials, the first page shows 20 rows and "more" stays
     * visible.
     */
    protected int pageCount = 20;
    /**
     * Newest scan sits at index 0, because doScanResult inserts at the front.
     */
    protected ArrayList<String> snList; //已扫列表
    /**
     * Optional wider set checked for duplicates alongside snList; deletions from snList are
     * mirrored here by value.
     */
    protected ArrayList<String> allList; //所有扫描列表

    protected TextView qtyPlanTV;//计划数量
    protected TextView qtyStockTV;//已扫数量

    protected TextView moreSNTV;
    protected ProgressUtils progressUtils;
    protected SubListView snLV;
    protected StockScanAdapter scanAdapter;
    /**
     * Sent to the capture screen as the "resultdata" extra along with the current list.
     */
    protected String resultdata = "list";

    /**
     * Reads raw bytes plus a separate length, so only the first "length" bytes form the barcode.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            // Rejects a missing array or a length outside 0..array length, which would make the
            // String constructor throw.
            if (barocode == null || barocodelen < 0 || barocodelen > barocode.length) {
                return;
            }
            // Decodes with the platform default charset.
            final String barcodeStr = new String(barocode, 0, barocodelen);
            // Scanning is stopped before the result is handled, so one trigger yields one code.
            MyApplication.getScanDeivice().stopScan();
            String newstr = Utils.replaceBlank(barcodeStr);
            doScanResult(newstr);
        }
    };
    /**
     * Takes the code as a ready-made string in the "value" extra, with no whitespace pass before
     * doScanResult.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String scanResult = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(scanResult);
        }
    };
    /**
     * Runs on the thread that created the activity; the device posts here after setHandler in
     * onResume.
     */
    private Handler myHandler = new Handler() {
        // 确定消息的内容，处理消息
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // what 1 carries the code in obj, which must be non-null or toString throws.
                    String message = msg.obj.toString();
                    String newstr = Utils.replaceBlank(message);
                    doScanResult(newstr);
                    break;

                // what 0 signals a failed read; the empty string makes doScanResult play the error
                // sound and show the failure toast.
                case 0:
                    doScanResult("");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (sp == null) {
            sp = this.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }
        // Beep sounds are loaded only when a scanner device is present.
        if (MyApplication.getScanDeivice() != null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            // For this device type, scanning opens at start only when an address was saved earlier
            // through the device list.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String deviceName = sp.getString("device_address_scan", "");
                if (!TextUtils.isEmpty(deviceName)) {
                    MyApplication.getScanDeivice().setDeviceName(deviceName);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }

        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
    }

    @Override
    protected void onPause() {// 暂停的时候将扫描设备的资源释放掉
        super.onPause();
        // Stops scanning so the device is idle while the screen is hidden.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan(); // 关闭扫描功能
        }
        // Pairs with the three registrations in onResume.
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds; later play calls need a live pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    protected void onResume() {// 重新来扫描设备的时候，将扫描设置放开
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, filter);

        IntentFilter mFilter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, mFilter);

        IntentFilter filterBluetooth = new IntentFilter();
        filterBluetooth.addAction("action.broadcast.smartshell.data");
        filterBluetooth.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filterBluetooth);

        // Device types that report through the Handler get output mode 0, the activity and
        // myHandler before openScan; the other listed type gets only the activity.
        if (MyApplication.getScanDeivice() != null) {
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device
                    || MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            } else if (MyApplication.getScanDeivice() instanceof AlpsAndroidDevice) {
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().openScan();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                finish();
                break;
            // Submission is left to the subclass through request.
            case R.id.right://提交
                request();
                break;
            case R.id.camera_rl://二维码图片
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                // The capture screen receives the current list so it can continue from it; its
                // answer arrives with request code 200.
                intent.putExtra("list", snList);
                intent.putExtra("resultdata", resultdata);
                startActivityForResult(intent, 200);
                break;
            case R.id.guns_rl://扫描枪扫描
                if (MyApplication.getScanDeivice() != null) {
                    // This device type needs a saved address; without one a toast asks the user to
                    // pair first and nothing opens.
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        String deviceName = sp.getString("device_address_scan", "");
                        if (TextUtils.isEmpty(deviceName)) {
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                            return;
                        }
                        MyApplication.getScanDeivice().setDeviceName(deviceName);
                    }
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
                    MyApplication.getScanDeivice().openScan();
                } else {
                    // With no scanner device, a toast is shown and no scan is started.
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
                }
                break;
            case R.id.more_sn_tv: //查看更多
                paging();
                break;

        }
    }

    /**
     * Shows one more page: with 20 per page and 50 serials, page 2 shows rows 0–39 and scrolls to
     * row 20; with 35 serials, 40 ≥ 35, so the whole list shows and "more" hides.
     */
    private void paging() {
        page++;
        if ((page * pageCount) >= snList.size()) {
            scanAdapter.refresh(snList);
            snLV.setSelection((page - 1) * pageCount);
            moreSNTV.setVisibility(View.GONE);
        } else {
            // The sublist is a view of snList; the full size is passed so the adapter also knows
            // the total.
            scanAdapter.refresh(snList.subList(0, (page * pageCount)), snList.size());
            snLV.setSelection(page * pageCount - (pageCount));
        }
    }


    // 返回结果赋值
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For result -2 the request code 200 is passed as resultCode, so the relaunch branch in
        // cameraScanResult never runs; for -3 it can.
        if (requestCode == 200 && -2 == resultCode) {
            cameraScanResult(data, requestCode);
        } else if (requestCode == 200 && -3 == resultCode) {
            cameraScanResult(data, resultCode);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // code 1 reads the printer address and code 2 the scanner address; any other code
            // leaves it empty.
            String address = "";
            int code = data.getIntExtra("code", 0);
            if (code == 1) {
                address = data.getExtras().getString("device_address_print");
            } else if (code == 2) {
                address = data.getExtras().getString("device_address_scan");
            }
            // A null address ends here; an empty one does not.
            if (address == null) {
                Utils.makeEventToast(getApplicationContext(), "连接对象地址为空", true);
                return;
            }
            if (code == 2) {//扫描枪的蓝牙
                if (MyApplication.getScanDeivice() != null) {
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        HuaWeiZBK huaWeiZBK = (HuaWeiZBK) MyApplication.getScanDeivice();
                        // The scanner is closed before the new address is set and reopened after,
                        // so the connection switches to the chosen device.
                        MyApplication.getScanDeivice().closeScan();
                        huaWeiZBK.setDeviceName(address);
                        MyApplication.getScanDeivice().openScan();
                    }
                }
            }
        }
    }

    //摄像头返回值
    protected void cameraScanResult(Intent data, final int resultCode) {
        // Replaces snList with the list returned by the capture screen instead of merging into it.
        if (data != null) {
             snList = data.getStringArrayListExtra("list");
            if (snList != null) {
                if (snList != null && snList.size() > 0) {
                    // The scanned-count label and list refresh only when the returned list has
                    // entries.
                    if (qtyStockTV != null) {
                        qtyStockTV.setText(snList.size() + "");
                    }
                    refreshUI();
                }
                // Relaunches capture for result -3 when there is no plan label or the count is
                // below the plan, e.g. plan "10" with 7 scanned relaunches; the label must hold an
                // integer.
                if (resultCode == -3 && (qtyPlanTV == null || snList == null || snList.size() < Integer.valueOf(qtyPlanTV.getText().toString().trim()))) {
                    // Waits 1000 ms before reopening capture with the updated list.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            final Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                            intent.putExtra("isScanSN", true);
                            intent.putExtra("list", snList);
                            intent.putExtra("resultdata", resultdata);
                            startActivityForResult(intent, 200);
                        }
                    }, 1000);
                }

            }

        }
    }


    //手动扫描赋值
    @Override
    public void onScan(TextView snTV) {

    }

    /**
     * Deletes one serial after the confirmation dialog, then rebuilds counts, the "more" link and
     * the first page.
     */
    @Override
    public void delSn_onClick(int position) {
        if (allList != null) {
            // Must run before the index removal, since afterwards get(position) would return the
            // next serial.
            allList.remove(snList.get(position));
        }
        snList.remove(position);
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        if (qtyStockTV != null) {
            qtyStockTV.setText(snList.size() + "");
        }

        // With 20 per page, 19 remaining hides "more" and 20 or more shows it.
        if (snList.size() < pageCount) {
            if (moreSNTV.getVisibility() == View.VISIBLE) {
                moreSNTV.setVisibility(View.GONE);
            }
        } else {
            if (moreSNTV.getVisibility() == View.GONE) {
                moreSNTV.setVisibility(View.VISIBLE);
            }
        }
        page = 1;
        scanAdapter.refresh(snList);
    }

    //扫描后处理逻辑
    protected void doScanResult(String barcodeStr) {
        // Empty input plays the error tone and the failure toast; the list is left unchanged.
        if (TextUtils.isEmpty(barcodeStr)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
        } else if (snList.contains(barcodeStr) || (allList != null && allList.contains(barcodeStr))) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
        } else {
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            // New codes go to the front, so the first page always shows the latest scans.
            snList.add(0, barcodeStr);
            refreshUI();
        }
    }

    /**
     * Resets to page 1 and shows the section; with 20 per page and 25 serials it shows 20 rows,
     * total 25, and "more".
     */
    protected void refreshUI() {
        page = 1;
        findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        if (snList.size() <= pageCount) {
            scanAdapter.refresh(snList);
            if (moreSNTV.getVisibility() == View.VISIBLE) {
                moreSNTV.setVisibility(View.GONE);
            }
        } else {
            scanAdapter.refresh(snList.subList(0, pageCount), snList.size());
            if (moreSNTV.getVisibility() == View.GONE) {
                moreSNTV.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 扫描键触发扫描
        // A repeat count of 0 means only the first press fires; events from holding the key down
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_F9 && event.getRepeatCount() == 0) {
            if (MyApplication.getScanDeivice() != null) {
                MyApplication.getScanDeivice().scan();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from the submit button; each subclass decides what sending the list means.
     */
    public abstract void request();

    /**
     * Builds a confirm dialog; only the positive button deletes the serial at the given position.
     */
    public Dialog newPromptDailog(final int position) {
        PromptDialog dialog = new PromptDialog.Builder(this)
                .setTitle(getResources().getString(R.string.prompt))
                .setMessage(getString(R.string.sure_delete_order))
                .setPositiveButton(getResources().getString(R.string.sure),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final android.content.DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                delSn_onClick(position);

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final android.content.DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        return dialog;
    }

    /**
     * Handles two actions: data broadcasts carry a code, and ack broadcasts report the connection
     * state.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.broadcast.smartshell.data".equals(action)) {
                String newstr = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(newstr)) {
                    // Keeps only the text after the first colon, e.g. "SN:123" becomes "123".
                    if (newstr.indexOf(":") > -1) {
                        newstr = newstr.substring(newstr.indexOf(":") + 1, newstr.length());
                    }
                    newstr = Utils.replaceBlank(newstr.toString());
                    doScanResult(newstr);
                }
            }
            if ("com.smartshell.device.ack".equals(action)) {
                int ack = intent.getIntExtra("ack", 0);
                // Ack 1000 shows the saved scanner address with the connected message; other
                // values are ignored.
                if (ack == 1000) {
                    Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "") + getString(R.string.bluetooth_ok), true);
                }
            }
        }
    };

    /**
     * 创建menu菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.scan:
                // Opens the device list with request code 1; the key name sent here says which
                // address to return, and onActivityResult handles it.
                Intent serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                serverIntent.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent, 1);
                break;
            default:
                flag = false;
        }
        return flag;
    }


}
