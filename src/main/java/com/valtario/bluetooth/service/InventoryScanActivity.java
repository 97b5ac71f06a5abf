/*
 * Base activity for inventory screens that read barcodes from a hardware or Bluetooth scanner and
 * hand each result to doScanResult. Codes arrive through three broadcast receivers and, for
 * ChengWeiC4000Device and MiTeU8000Device scanners, through myHandler; key 139 triggers a scan.
 * The receivers are registered in onResume and unregistered in onPause, so they are active only
 * while the screen is in front. The scan device comes from MyApplication and is shared, so each
 * resumed screen sets itself on it. A HuaWeiZBK scanner is pointed at the address saved under
 * "device_address_scan" in the "passwordFile" preferences, which BluetoothDeviceListActivity
 * writes.
 */
package com.valtario.bluetooth.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.valtario.MyApplication;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.zxing.activity.CaptureSteptActivity;

public abstract class InventoryScanActivity extends Activity implements View.OnClickListener {
    protected int soundId_long;
    /**
     * Created in onCreate only when a scan device exists, and released in onDestroy.
     */
    protected SoundPool soundPool;
    protected int soundId_error;
    /**
     * The same "passwordFile" preferences that BluetoothDeviceListActivity writes picked addresses
     * to.
     */
    protected SharedPreferences sp;
    protected ProgressUtils progressUtils;

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            byte barocode[] = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            // Drops the broadcast when the byte array is missing or when length falls outside 0 to
            // the array size. For a 20-byte array and a length of 13, only the first 13 bytes are
            // decoded below.
            if (barocode == null || barocodelen < 0 || barocodelen > barocode.length) {
                return;
            }
            // Decodes with the platform default charset.
            String barcodeStr = new String(barocode, 0, barocodelen);
            MyApplication.getScanDeivice().stopScan();
            barcodeStr = Utils.replaceBlank(barcodeStr);
            doScanResult(barcodeStr);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if(sp==null) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }
        if(MyApplication.getScanDeivice()!=null){
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            // A HuaWeiZBK scanner opens here only when an address was saved earlier. Otherwise the
            // user must pick one from the scan menu, or the guns button asks for pairing.
            if(MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String deviceName = sp.getString("device_address_scan", "");
                if(!TextUtils.isEmpty(deviceName)) {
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
    protected void onPause() {
        super.onPause();
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan();
        }
        // All three receivers are unregistered here and registered again in onResume. These calls
        // must stay paired, since unregistering a receiver that is not registered throws.
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
    }

    protected void onResume() {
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

        if (MyApplication.getScanDeivice() != null) {
            // These two device types get myHandler as well as this activity before openScan, and
            // only they get setOutScanMode(0). AlpsAndroidDevice gets just the activity.
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device
                    || MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            }else if(MyApplication.getScanDeivice()  instanceof AlpsAndroidDevice) {
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().openScan();
            }
        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
              case R.id.camera_rl:
                // 使用自定义的扫描界面
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                startActivityForResult(intent, 200);
                break;
            case R.id.guns_rl:
                if (MyApplication.getScanDeivice() != null) {
                    // A HuaWeiZBK scanner needs a saved address first. Without one, the user is
                    // told to pair and nothing is opened.
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK){
                        String deviceName = sp.getString("device_address_scan", "");
                        if(TextUtils.isEmpty(deviceName)){
                            Utils.makeEventToast(getApplicationContext(),getString(R.string.matching_bluetooth), true);
                            return;
                        }
                        MyApplication.getScanDeivice().setDeviceName(deviceName);
                    }
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.guns_scan), false);
                    MyApplication.getScanDeivice().openScan();
                } else {
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.carame_sacan), false);
                }
                break;
            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200
                && -2 == resultCode) {
            // nothing to do for this camera scan result
        } else if (requestCode == 200
                && -3 == resultCode) {
            // nothing to do for this camera scan result
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int code=data.getIntExtra("code", 0);
                String  address = "";
                if(code== 1) {
                    address = data.getExtras().getString("device_address_print");
                }else if(code== 2){
                    address = data.getExtras().getString("device_address_scan");
                }
                if (address == null) {
                    Utils.makeEventToast(getApplicationContext(),"连接对象地址为空", true);
                    return;
                }

                // Only a scanner pick re-points a HuaWeiZBK scanner: it is closed, given the new
                // address and opened again.
                if (code == 2&&  MyApplication.getScanDeivice()!=null && MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                    HuaWeiZBK huaWeiZBK=(HuaWeiZBK) MyApplication.getScanDeivice();
                    MyApplication.getScanDeivice().closeScan();
                    huaWeiZBK.setDeviceName(address);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is released only inside this check, which matches onCreate creating it only
        // when a scan device exists.
        if(MyApplication.getScanDeivice()!=null){
            MyApplication.getScanDeivice().closeScan();
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
        if(myHandler!=null) {
            myHandler = null;
        }
    }
    /**
     * what 0 passes an empty string, which takes the failure path in doScanResult. what 1 passes
     * the text of msg.obj with blanks removed.
     */
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doScanResult("");
                    break;
                case 1:
                    String barcodeStr = Utils.replaceBlank(msg.obj.toString());
                    doScanResult(barcodeStr);
                    break;
            }
        }
    };

    /**
     * The base version handles only an empty or null result, playing the error sound and showing a
     * failure toast; any other code passes through unchanged.
     */
    protected void doScanResult(String barcodeStr) {
        if(TextUtils.isEmpty(barcodeStr)){
            soundPool.play(soundId_error, 1.0f, 1.0f, 0, 0, 1.0f);
            Utils.makeEventToast(getApplicationContext(),getString(R.string.scan_failure), false);
        }

    }
    /**
     * Handles the "android.intent.action.SCANRESULT" broadcast and reads the code from its "value"
     * extra without removing blanks.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanResult = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(scanResult);
        }
    };
    //按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case 139:
                // Only the first key-down event starts a scan. Repeats from a held key, and any
                // press while there is no scan device, go to the default handling.
                if (event.getRepeatCount() == 0 && MyApplication.getScanDeivice() != null) {
                    MyApplication.getScanDeivice().scan();
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("action.broadcast.smartshell.data".equals(action)) {
                String newstr = intent.getStringExtra("smartshell_data");
                if(!TextUtils.isEmpty(newstr)) {
                    // Drops everything up to and including the first colon, so "A:123" becomes
                    // "123"; text with no colon is kept whole.
                    if (newstr.indexOf(":") >-1){
                        newstr = newstr.substring(newstr.indexOf(":") + 1, newstr.length());
                    }
                    newstr=Utils.replaceBlank(newstr.toString());
                    doScanResult(newstr);
                }
            }

            if ("com.smartshell.device.ack".equals(action)) {
                int ack = intent.getIntExtra("ack", 0);
                // An ack of 1000 shows the saved scanner address followed by the bluetooth_ok
                // text.
                if(ack==1000) {
                    Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "") + getString(R.string.bluetooth_ok), true);
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bluetooth_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent serverIntent = null;
        switch (item.getItemId()) {
            case R.id.scan:
                serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                // Opens the device list in scanner mode under request code 1. The pick comes back
                // with code 2 and is applied in onActivityResult.
                serverIntent.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent, 1);
                return true;
        }
        return false;
    }

}
