/*
 * Abstract base for screens that take barcodes from several scanner sources and feed each code to
 * doScanResult. onResume registers four broadcast receivers for different scanner intents and
 * configures the MyApplication scan device according to its concrete type. onPause stops scanning
 * and unregisters all four receivers, so registrations stay balanced across pause and resume.
 * Hardware input also arrives through myHandler (messages 0 and 1) and key 139, while a camera
 * screen and BluetoothDeviceListActivity cover other sources. The chosen scanner address is kept
 * in the "passwordFile" preferences under "device_address_scan", the same file and key that
 * BluetoothDeviceListActivity writes.
 */
package com.valtario.bluetooth.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.AlpsAndroidDevice;
import com.valtario.bluetooth.service.BroadcastReceiverDevice;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.service.MiTeU8000Device;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.zxing.activity.CaptureSteptActivity;

public abstract class InventoryScanActivity extends Activity implements View.OnClickListener{

    /**
     * Opens the same "passwordFile" preferences that BluetoothDeviceListActivity writes the chosen
     * addresses to.
     */
    protected SharedPreferences sp;
    protected ProgressUtils progressUtils;
    /**
     * Handles "scan.rcv.message". The code arrives as bytes in "barocode" with its length in
     * "length", and only the first length bytes are decoded with the platform charset; for
     * example, a 20-byte buffer with length 13 yields a 13-character string.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            byte[] barcode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            String scanResult = new String(barcode, 0, barocodelen);
            //取消扫描头扫描，防止一次扫描多码的产生
            MyApplication.getScanDeivice().stopScan();
            String barcodeStr = Utils.replaceBlank(scanResult);
            doScanResult(barcodeStr);
        }
    };

    /**
     * Handles "android.intent.action.SCANRESULT" with the code in the "value" extra; unlike the
     * byte receiver, it passes the code on without replaceBlank.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String scanResult = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(scanResult);
        }
    };

    /**
     * Handles "com.scanner.broadcast" with the code in the "data" extra, which is passed on
     * unchanged.
     */
    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(data);
        }
    };
    /** 音效id. */
    protected int soundId_long;
    protected int soundId_error;
    /** 音效播放池. */
    protected SoundPool soundPool;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (sp == null){
            sp =getSharedPreferences("passwordFile", MODE_PRIVATE);
        }
        if (MyApplication.getScanDeivice() != null) {
            // Allows up to 4 simultaneous streams on the music stream; the two loaded ids are what
            // doScanResult plays.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
        }
        // For a HuaWeiZBK, the saved address is applied and the scanner opened at once; with no
        // saved address, the scanner waits until one is picked from the scan menu or set by the
        // guns button.
        if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
            String scanName = sp.getString("device_address_scan", "");
            if (!TextUtils.isEmpty(scanName)) {
                MyApplication.getScanDeivice().setDeviceName(scanName);
                MyApplication.getScanDeivice().openScan();
            }
        }

        if(progressUtils == null){
            progressUtils = new ProgressUtils(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan();
        }

        // Each of the four receivers registered in onResume is removed here, keeping registrations
        // paired across every pause and resume.
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(ajzsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, filter);

        IntentFilter ajzsFilter = new IntentFilter("com.scanner.broadcast");
        registerReceiver(ajzsReceiver, ajzsFilter);
        IntentFilter intFilt = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, intFilt);

        // One receiver takes both the data action and the acknowledgement action, and
        // bluetoothReceiver tells them apart by action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.broadcast.smartshell.data");
        intentFilter.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, intentFilter);

        if (MyApplication.getScanDeivice() != null) {
            // These two device types deliver results through myHandler and are set to output mode
            // 0 first; Alps and broadcast devices get only the activity, and any other type is not
            // opened here.
            if ((MyApplication.getScanDeivice() instanceof ChengWeiC4000Device) || (MyApplication.getScanDeivice() instanceof MiTeU8000Device)) {
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            } else if ((MyApplication.getScanDeivice() instanceof AlpsAndroidDevice) || (MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice)){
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
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                // Request code 200 marks the camera scan; onActivityResult checks it against
                // result codes -2 and -3.
                startActivityForResult(intent,200);
                break;
            case R.id.guns_rl: //打开扫描枪
                if (MyApplication.getScanDeivice()==null){
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.carame_sacan), false);
                    return;
                }
                // A HuaWeiZBK needs a saved address before scanning; without one, the user is told
                // to pair a scanner first.
                if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                    String scanName = sp.getString("device_address_scan", "");
                    if (TextUtils.isEmpty(scanName)) {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                        return;
                    }
                    MyApplication.getScanDeivice().setDeviceName(scanName);
                }
                Utils.makeEventToast(getApplicationContext(),getString(R.string.guns_scan), false);
                MyApplication.getScanDeivice().openScan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // For camera results with codes -2 and -3, this method only returns early on null data and
        // does nothing else.
        if (requestCode == 200 && -2 == resultCode ) {
            if (data == null) {
                return;
            }
        }else if (requestCode == 200 && -3 == resultCode ) {
            if (data == null)
                return;
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request code 1 comes from the scan menu. The list activity sends code 1 for the
            // print key and 2 for the scan key, and the code defaults to 0 when the extra is
            // absent.
            int code = data.getIntExtra("code",0);
            String address = "";
            if (code == 1) {
                address = data.getExtras().getString("device_address_print");
            }
            else if (code == 2) {
                address =  data.getExtras().getString("device_address_scan");
            }

            // For code 0 the address stays "" and passes this check, but only code 2 goes on to
            // use it.
            if (address == null) {
                Utils.makeEventToast(getApplicationContext(),"连接对象地址为空",true);
                return;
            }
            if (code == 2) { //设置扫描设备
                if(MyApplication.getScanDeivice() != null) {
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        HuaWeiZBK huaWeiZBK = (HuaWeiZBK) MyApplication.getScanDeivice();
                        MyApplication.getScanDeivice().closeScan();
                        huaWeiZBK.setDeviceName(address);
                        MyApplication.getScanDeivice().openScan();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound pool is released inside this block because it was created in onCreate under
        // the same non-null condition.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().closeScan();
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
       if (myHandler != null) {
           myHandler = null;
       }
    }

    /**
     * The base version handles only an empty or null code, by playing the error beep and showing
     * scan_failure; a non-empty code does nothing here, so overriding methods supply the real
     * handling.
     */
    protected void doScanResult(String erpSn) {
        if(TextUtils.isEmpty(erpSn)){
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(),getString(R.string.scan_failure), false);
            return;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 139 为扫描键
        if ((keyCode == 139) && (event.getRepeatCount() == 0)) {
            if (MyApplication.getScanDeivice() != null) {
                MyApplication.getScanDeivice().scan();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * Message 0 passes an empty code, which takes the failure path in doScanResult, and message 1
     * carries the code in obj. ChengWeiC4000 and MiTeU8000 devices receive this handler in
     * onResume.
     */
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    doScanResult("");
                    break;
                case 1:
                    String erpSn = Utils.replaceBlank(message.obj.toString());
                    doScanResult(erpSn);
                    break;
            }

        }
    };


    private final  BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.broadcast.smartshell.data".equals(action)) {
                String data = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(data)) {
                    // Keeps only the text after the first colon, so "QR:12345" becomes "12345";
                    // data without a colon is used whole.
                    if (data.indexOf(":") > -1) {
                        int startPos = data.indexOf(":");
                        data = data.substring(startPos + 1, data.length());
                    }
                    String erpSn = Utils.replaceBlank(data.toString());
                    doScanResult(erpSn);
                }
            }
            if ("com.smartshell.device.ack".equals(action)) {
                int iAck = intent.getIntExtra("ack", 0);
                // Ack 1000 shows a success toast with the saved scanner address; other ack values
                // are ignored.
                if (iAck == 1000)
                    Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "") + getString(R.string.bluetooth_ok), true);
            }
        }
    };

    //OptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bluetooth_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.scan:
                // Launches the list with the scan key and request code 1, which onActivityResult
                // matches to reconfigure the HuaWeiZBK scanner.
                intent = new Intent(this, BluetoothDeviceListActivity.class);
                intent.putExtra("device_name", "device_address_scan");
                startActivityForResult(intent, 1);
                return true;
        }
        return false;
    }


}
