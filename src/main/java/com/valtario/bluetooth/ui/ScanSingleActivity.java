/*
 * Collects barcodes from whichever scanner device MyApplication holds and writes each one into an
 * EditText that a subclass hands over through setCodeET. Barcodes arrive through four broadcast
 * receivers, a Handler that some device types post to, a key press with code 139, or the camera
 * CaptureActivity. Every path ends in doScanResult. doScanResult beeps, fills the field, sets
 * isScan, and calls the requestCode hook when enableSn is "Z". onResume registers the receivers
 * and arms the device, and onPause stops scanning and unregisters them, so the two must stay
 * paired. The options menu lets the user pick a Bluetooth scanner address, which onActivityResult
 * applies to a HuaWeiZBK device.
 */
package com.valtario.bluetooth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.AlpsAndroidDevice;
import com.valtario.bluetooth.service.BroadcastReceiverDevice;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.service.MiTeU8000Device;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;

/**
 * 绑定蓝牙扫描的设备
 */
public class ScanSingleActivity extends BaseActivity  implements ApiAsyncTask.ApiRequestListener {

    /**
     * Created in onCreate only when a scan device exists at that moment, and released and nulled
     * in onDestroy.
     */
    private SoundPool soundPool;
    private int soundId_long;
    private int soundId_error;
    private EditText codeET;
    /**
     * Holding "Z" makes every delivered barcode call requestCode at once, and also keeps onDestroy
     * from closing the scanner; set through setEnableSn.
     */
    private String enableSn="";
    protected LinearLayout packageLL;
    /**
     * True once a barcode has been written or the camera was launched; reset to false when a
     * result is empty, codeET is unset, or the camera returns no data.
     */
    protected boolean isScan = false;// 判断是否是扫描操作
    protected String abnormalSn = "";
    protected String buyerId="";
    protected  String packageCode="";
    protected String code="";
    protected String from="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sp is inherited and filled lazily so the saved scanner address can be read below.
        if( sp==null) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }
        if( MyApplication.getScanDeivice()!=null){
            // Up to 4 simultaneous streams on the music stream; beep is the success sound played
            // by doScanResult.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            //设置扫描设备
            if (MyApplication.getScanDeivice() != null && MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String address=sp.getString("device_address_scan","");
                if(!TextUtils.isEmpty(address)){
                    MyApplication.getScanDeivice().setDeviceName(address);
                    MyApplication.getScanDeivice().openScan(); //打开蓝牙连接
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if( MyApplication.getScanDeivice()!=null){
            MyApplication.getScanDeivice().stopScan();
        }
        // Each unregister must match a registration made in onResume, since unregistering a
        // receiver that is not registered throws.
        this.unregisterReceiver(mScanReceiver);
        this.unregisterReceiver(bluetoothReceiver);
        this.unregisterReceiver(mReceiver);
        this.unregisterReceiver(ajzsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //初始化广播
        IntentFilter intFilter = new IntentFilter();
        // The same filter object gains a second action before ajzsReceiver is registered, so
        // ajzsReceiver is registered for both scan.rcv.message and com.scanner.broadcast.
        intFilter.addAction("scan.rcv.message");
        this.registerReceiver(mScanReceiver, intFilter);
        intFilter.addAction("com.scanner.broadcast");
        this.registerReceiver(ajzsReceiver, intFilter);
        IntentFilter filter = new IntentFilter(
                "android.intent.action.SCANRESULT");
        this.registerReceiver(mReceiver, filter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.broadcast.smartshell.data");
        intentFilter.addAction("com.smartshell.device.ack");
        this.registerReceiver(bluetoothReceiver, intentFilter);

        // ChengWei and MiTe devices get out-scan mode 0 and myHandler, so their results come back
        // as messages. Alps and broadcast devices only get this activity. HuaWeiZBK is opened in
        // onCreate instead.
        if( MyApplication.getScanDeivice()!=null){
            if( MyApplication.getScanDeivice() instanceof ChengWeiC4000Device||MyApplication.getScanDeivice() instanceof MiTeU8000Device){
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(ScanSingleActivity.this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            }else if(MyApplication.getScanDeivice() instanceof AlpsAndroidDevice||MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice ){
                //设置扫描设备
                MyApplication.getScanDeivice().setActivity(ScanSingleActivity.this);
                MyApplication.getScanDeivice().openScan();
            }
        }
    }

    protected void onClick(View v) {
        // Request code 210 is matched in onActivityResult to take the camera result.
        if (v.getId() == R.id.goods_code_iv) {
            isScan = true;
            startActivityForResult(new Intent(ScanSingleActivity.this,
                    CaptureActivity.class), 210);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the menu's scan item; the chosen address is read from the
        // "device_address_scan" extra.
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                String address = data.getExtras().getString("device_address_scan");
                if (address == null) {
                    Utils.makeEventToast(getApplicationContext(), "连接对象地址为空", true);
                } else if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                    ((HuaWeiZBK)MyApplication.getScanDeivice()).setDeviceName(address);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        } else if (requestCode == 210) {
            // A cancelled camera returns null data, which leaves the field untouched and clears
            // isScan.
            if (null != data&&codeET!=null) {
                String result = data.getStringExtra("result");
                // 调用扫描方法，传入条码
                codeET.setText(result);
                // Puts the cursor after the scanned text.
                codeET.setSelection(result.length());
                isScan = true;
                if("Z".equals(enableSn)){
                    requestCode();
                }
            }else{
                isScan = false;
            }
        }
    }

    protected void setCodeET(EditText codeET) {
        this.codeET = codeET;
    }

    protected void setEnableSn(String enableSn) {
        this.enableSn = enableSn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( MyApplication.getScanDeivice()!=null){
            // With enableSn "Z" the scanner is left open past this activity.
            if(!"Z".equals(enableSn))
            MyApplication.getScanDeivice().closeScan();
            if( soundPool!=null) {
                soundPool.release();
                soundPool=null;
            }
        }
        if(myHandler!=null){
            myHandler = null;
        }
    }
    /**
     * 处理扫描后逻辑
     */
    private void doScanResult(String result) {
        // Null or empty results and a missing codeET are dropped silently apart from clearing
        // isScan.
        if (TextUtils.isEmpty(result) || codeET == null) {
            isScan = false;
            return;
        }
        soundPool.play(soundId_long, 1, 1, 0, 0, 1);
        codeET.setText(result);
        isScan = true;
        if("Z".equals(enableSn)){
            requestCode();
        }
    }

    /**
     * Reads raw bytes from the "barocode" extra, with the extra name used exactly as the sender
     * spells it. A length outside 0..array size is rejected, so 12 bytes with length 13 is
     * dropped. The kept bytes are decoded with the platform default charset.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            byte[] barcodeBytes = intent
                    .getByteArrayExtra("barocode");
            int length = intent.getIntExtra("length", 0);
            if (barcodeBytes == null || length < 0 || length > barcodeBytes.length) {
                return;
            }
            String str = new String(barcodeBytes, 0, length);
            // The device is stopped before the result is handled, so one broadcast yields one
            // scan.
            MyApplication.getScanDeivice().stopScan();
            str = Utils.replaceBlank(str);
            doScanResult(str);
        }
    };

    /**
     * Takes the barcode from the "value" extra without removing blanks.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(value);
        }
    };

    /**
     * Takes the barcode from the "data" extra and, unlike mScanReceiver, does not strip blanks.
     */
    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String value = intent.getStringExtra("data");

            MyApplication.getScanDeivice().stopScan();
            doScanResult(value);
        }
    };
    // 接收扫描结果的handler
    public Handler myHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {

            // what 0 routes an empty string, which only resets isScan; what 1 expects msg.obj to
            // hold the barcode.
            switch (msg.what) {
                case 0: // 0：没有条码
                    doScanResult("");
                    break;
                case 1: // 1：获取到的条码值
                    String barcode = msg.obj.toString();
                    barcode = Utils.replaceBlank(barcode);
                    doScanResult(barcode);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits a held key to one scan; repeats and other keys fall through to the
        // default handling.
        if ((keyCode == 139)
                && (event.getRepeatCount() == 0)
                && MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().scan();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bluetooth_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (itemId == R.id.scan) {
            // The "device_name" extra tells the list which address key to return; the reply
            // arrives with request code 1.
            Intent serverIntent = new Intent(ScanSingleActivity.this, com.valtario.bluetooth.ui.BluetoothDeviceListActivity.class);
            serverIntent.putExtra("device_name", "device_address_scan");// 区分打印蓝牙和扫描蓝牙的请求
            startActivityForResult(serverIntent,
                    1);
            return true;
        }

        // Other menu items are not passed to super.
        return false;
    }
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Keeps only the text after the first colon, so "SN:A1" becomes "A1" before blanks are
            // removed.
            if("action.broadcast.smartshell.data".equals(action)) {
                String mData = intent.getStringExtra("smartshell_data");
                if(!TextUtils.isEmpty(mData)){
                    if(mData.indexOf(":")>-1){
                        mData = mData.substring(mData.indexOf(":")+1,mData.length());
                    }
                     String data = Utils.replaceBlank(mData.toString());
                     doScanResult(data);
                }
            }

            if("com.smartshell.device.ack".equals(action)) {
                // Only an ack value of 1000 shows the ready toast; other values are ignored.
                int isReady = intent.getIntExtra("ack", 0);

                if(isReady == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
                }
            }
        }
    };
    /**
     * Empty hook, called from doScanResult and the camera result whenever enableSn is "Z".
     */
    public void requestCode(){

    }
    /**
     * Request callbacks do nothing here.
     */
    @Override
    public void onError(String url, int statusCode, String error) {

    }
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
    }
}
