/*
 * Collects scanned serial-number strings from hardware scanners, a Bluetooth source and a camera
 * capture screen, and shows them in a paged list. Subclasses finish the screen and implement
 * request(). The four receivers, the handler messages and the camera results all feed doScanResult
 * or cameraScanResult. Those methods check the shared snList and allList for duplicates and then
 * call refreshUI. Receivers are registered in onResume and unregistered in onPause, so scans only
 * arrive while the screen is in the foreground. Subclasses must set snList, scanAdapter, snLV and
 * moreSNTV before any scan can arrive.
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
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.StockScanAdapter;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;

/**
 * 扫描SN
 */
public abstract class ScanActivity extends Activity implements View.OnClickListener, ScanListenering {
    protected TextView moreSNTV;
    protected TextView qtyPlanTV;
    protected TextView qtyStockTV;
    protected SubListView snLV;
    protected StockScanAdapter scanAdapter;
    /**
     * One-based number of pages currently shown; refreshUI and delSn_onClick reset it to 1, and
     * paging increments it.
     */
    private int page = 1;

    /**
     * Rows added per page; with 45 items the list shows 20, then 40, then all 45.
     */
    protected int pageCount = 20;
    /**
     * Sent to the capture screen as the "resultdata" extra with each camera launch.
     */
    protected String resultdata = "list";

    protected SoundPool soundPool;
    protected int soundId_long;
    protected int soundId_error;
    protected SharedPreferences sp;
    //SN号码
    protected ArrayList<String> snList;
    //所有SN号码(搜索现在SN不能出现重复的SN)
    protected ArrayList<String> allList;
    protected ProgressUtils progressUtils;

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code arrives as raw bytes plus a separate length extra.
            byte[] barocode = intent.getByteArrayExtra("barocode");
            if (barocode == null) {
                return;
            }
            int barocodelen = intent.getIntExtra("length", 0);
            // A missing length defaults to 0 and yields an empty string, which doScanResult
            // reports as a failure; a negative or oversized length falls back to the whole array.
            if (barocodelen < 0 || barocodelen > barocode.length) {
                barocodelen = barocode.length;
            }
            // Bytes are decoded with the platform default charset.
            String result = new String(barocode, 0, barocodelen);
            MyApplication.getScanDeivice().stopScan();
            String temp = Utils.replaceBlank(result);
            doScanResult(temp);
        }
    };

    /**
     * Reads the "value" extra; a missing extra gives null, which doScanResult treats like an empty
     * scan.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(result);
        }
    };

    /**
     * Same flow as mReceiver, but the code is read from the "data" extra.
     */
    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("data");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before any content is set; portrait is forced on
        // every API level except 26.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (sp == null) {
            // Holds "device_address_scan", the saved scanner address read here, in onClick and in
            // the ack toast.
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }
        if (MyApplication.getScanDeivice() != null) {
            // Sounds are only loaded when a scan device exists; the pool allows 4 simultaneous
            // streams.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            // This device type needs a saved address, so it connects at creation only when one was
            // stored.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String address_scan = sp.getString("device_address_scan", "");
                if (!TextUtils.isEmpty(address_scan)) {
                    MyApplication.getScanDeivice().setDeviceName(address_scan);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
        if (progressUtils == null)
            progressUtils = new ProgressUtils(this);
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sounds; the field is nulled so the pool is not released twice.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scanner, then unregisters all four receivers, mirroring the registrations made
        // in onResume.
        if (MyApplication.getScanDeivice() != null)
            MyApplication.getScanDeivice().stopScan();
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(ajzsReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, filter);
        registerReceiver(ajzsReceiver, new IntentFilter("com.scanner.broadcast"));
        IntentFilter filter_honeywell = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, filter_honeywell);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("action.broadcast.smartshell.data");
        filter3.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filter3);
        if (MyApplication.getScanDeivice() != null) {
            // These two device types report results through myHandler messages, so they also
            // receive the handler and output mode 0.
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device || MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            } else if (MyApplication.getScanDeivice() instanceof AlpsAndroidDevice || MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice) {
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().openScan();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        if (id == R.id.camera_rl) {
            intent = new Intent();
            intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
            intent.putExtra("isScanSN", true);
            // The current list goes to the capture screen so it can keep adding to it; the list
            // returns through onActivityResult under request code 200.
            intent.putExtra("list", snList);
            intent.putExtra("resultdata", resultdata);
            startActivityForResult(intent, 200);
        } else if (id == R.id.more_sn_tv) {
            paging();
        } else if (id == R.id.nav_btn_back) {
            finish();
        } else if (id == R.id.guns_rl) {
            if (MyApplication.getScanDeivice() != null) {
                // Without a saved address the user is told to pair first, and no scan starts.
                if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                    String address_scan = sp.getString("device_address_scan", "");
                    if (TextUtils.isEmpty(address_scan)) {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                        return;
                    } else {
                        MyApplication.getScanDeivice().setDeviceName(address_scan);

                    }
                }
                Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
                MyApplication.getScanDeivice().openScan();
            } else
                Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
        } else if (id == androidx.fragment.R.id.right) {
            request();
        }
    }


    /**
     * 分页查询
     */
    private void paging() {
        // Example with 45 items: page 2 gives 40 < 45, so 40 rows show and row 20 is selected;
        // page 3 gives 60 >= 45, so all rows show, row 40 is selected and the "more" link hides.
        page++;
        if (page * pageCount >= snList.size()) {
            scanAdapter.refresh(snList);
            snLV.setSelection((page - 1) * pageCount);
            moreSNTV.setVisibility(View.GONE);
        } else {
            scanAdapter.refresh(snList.subList(0, page * pageCount), snList.size());
            snLV.setSelection(page * pageCount - pageCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 200 carries camera results: -2 is a single scan and -3 is continuous scanning,
        // passed through so cameraScanResult relaunches the camera.
        if (requestCode == 200 && -2 == resultCode) {
            cameraScanResult(intent, requestCode);
        } else if (requestCode == 200 && -3 == resultCode) {//如果是连续扫描情况
            cameraScanResult(intent, resultCode);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String address = "";
            int code = intent.getIntExtra("code", 0);
            if (code == 1) {
                address = intent.getExtras().getString("device_address_print");
            } else if (code == 2) {
                address = intent.getExtras().getString("device_address_scan");
            }
            if (address == null) {
                Utils.makeEventToast(getApplicationContext(), "连接对象地址为空", true);
                return;
            }
            if (code == 2) {
                // The scanner is closed before the new address is set and then reopened, so it
                // reconnects to the chosen device.
                if (MyApplication.getScanDeivice() != null && MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                    HuaWeiZBK huaWeiZBK = (HuaWeiZBK) MyApplication.getScanDeivice();
                    MyApplication.getScanDeivice().closeScan();
                    huaWeiZBK.setDeviceName(address);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
    }

    /**
     * 摄像头返回处理
     *
     * @param intent
     * @param resultCode2
     */
    protected void cameraScanResult(Intent intent, int resultCode2) {
        if (intent == null)
            return;
        // Replaces snList with the list returned by the capture screen instead of merging; allList
        // is left unchanged.
        snList = intent.getStringArrayListExtra("list");
        if (snList == null) {
            return;
        }
        // The count and list only refresh for a non-empty result.
        if (snList != null && snList.size() > 0) {
            if (qtyStockTV != null)
                qtyStockTV.setText(snList.size() + "");
            refreshUI();
        }
        if (resultCode2 == -3) {
            if (qtyPlanTV != null) {
                // Continuous scanning stops once the count reaches the planned quantity;
                // qtyPlanTV's text must parse as an integer.
                if (snList != null && snList.size() >= Integer.valueOf(qtyPlanTV.getText().toString().trim())) {
                    return;
                }
            }
            // Relaunches the capture screen after 1000 ms with the updated list, closing the
            // continuous-scan loop.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN", true);
                    intent.putExtra("list", snList);
                    intent.putExtra("resultdata", resultdata);
                    startActivityForResult(intent, 200);
                }
            }, 1000);
        }
    }

    @Override
    public void onScan(TextView snTV) {

    }

    @Override
    public void delSn_onClick(int page) {
        int position = page;
        // The value is removed from allList first, while it can still be read at that index in
        // snList.
        allList.remove(snList.get(position));
        snList.remove(position);
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        if (qtyStockTV != null)
            qtyStockTV.setText(snList.size() + "");
        // The "more" link shows when the remaining count is at least pageCount, but the adapter
        // below receives the full list.
        if (snList.size() < pageCount) {
            if (moreSNTV.getVisibility() == View.VISIBLE) {
                moreSNTV.setVisibility(View.GONE);
            }
        } else {
            if (moreSNTV.getVisibility() == View.GONE) {
                moreSNTV.setVisibility(View.VISIBLE);
            }
        }
        this.page = 1;
        scanAdapter.refresh(snList);
    }

    protected void doScanResult(String result) {
        // Empty or null input plays the error sound and shows a scan-failure toast.
        if (TextUtils.isEmpty(result)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
            return;
        }
        // A code already in snList, or in allList when that list is set, is rejected as a
        // duplicate.
        if (snList.contains(result) || (allList != null && allList.contains(result))) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
        } else {
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            // New codes go to index 0, so the newest scan appears first, and the list redraws from
            // page 1.
            snList.add(0, result);
            refreshUI();
        }
    }

    protected void refreshUI() {
        // Example with 25 items: the first 20 show with the total of 25 passed to the adapter, and
        // the "more" link becomes visible.
        page = 1;
        findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        if (snList.size() <= pageCount) {
            scanAdapter.refresh(snList);
            if (moreSNTV.getVisibility() == View.VISIBLE)
                moreSNTV.setVisibility(View.GONE);
        } else {
            scanAdapter.refresh(snList.subList(0, pageCount), snList.size());
            if (moreSNTV.getVisibility() == View.GONE)
                moreSNTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of key code 139 starts a scan; held-key repeats are consumed by the
        // superclass path instead.
        if (keyCode == 139 && event.getRepeatCount() == 0 && MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().scan();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a confirmation dialog; only the positive button deletes, calling delSn_onClick with
     * the given position after dismissing.
     */
    public Dialog newPromptDailog(final int position) {

        return new PromptDialog.Builder(this)
                .setTitle(getResources().getString(R.string.prompt))
                .setMessage(getString(R.string.sure_delete_order))
                .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delSn_onClick(position);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Subclass hook, run when the view with id right is clicked.
     */
    abstract public void request();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bluetooth_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.scan) {
            // The "device_name" extra names the preference key for the address; the result returns
            // under request code 1.
            Intent serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
            serverIntent.putExtra("device_name", "device_address_scan");
            startActivityForResult(serverIntent, 1);
            return true;
        }
        return false;
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Data arrives as text; everything up to and including the first colon is dropped, so
            // "A:12345" becomes "12345", and blanks are then removed.
            if ("action.broadcast.smartshell.data".equals(action)) { // 有数据返回
                String smartshellData = null;
                smartshellData = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(smartshellData)) {
                    if (smartshellData.indexOf(":") > -1) {
                        smartshellData = smartshellData.substring(smartshellData.indexOf(":") + 1,
                                smartshellData.length());
                    }
                    smartshellData = Utils.replaceBlank(smartshellData.toString());
                    doScanResult(smartshellData);
                }

            }
            // An ack value of 1000 shows the saved scanner address followed by the
            // connection-success message.
            if ("com.smartshell.device.ack".equals(action)) {
                int ack = intent.getIntExtra("ack", 0);
                if (ack == 1000) {
                    Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "")
                            + getString(R.string.bluetooth_ok), true);

                }

            }
        }
    };
    /**
     * Receives results from handler-based scanners: what 0 reports a failed scan through an empty
     * string, what 1 carries the code in obj, and other values are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    doScanResult("");
                }
                break;
                case 1: {
                    String result = "";
                    result = msg.obj.toString();
                    String temp = Utils.replaceBlank(result);
                    doScanResult(temp);
                }
                break;
                default:
            }
        }
    };
}
