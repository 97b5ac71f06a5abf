/*
 * Base screen that puts barcodes into one EditText. The barcodes come from a camera capture
 * screen, three broadcast receivers and a Handler passed to the shared scan device. Every source
 * ends in doScanResult, which writes the code into the field given by setCodeET, sets isScan and
 * plays a beep. When enableSn is "Z" it also calls requestCode. The shared device from
 * MyApplication is set up in onResume and stopped in onPause, and the receivers are registered and
 * unregistered in the same pair of callbacks. A subclass must call setCodeET before any scan has
 * an effect, and override requestCode to act on the code.
 */
package com.valtario.bluetooth.service;

import android.app.Activity;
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
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;

/*
 * @category 扫码功能
 */
public class ScanSingleActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener {
    /**
     * Created in onCreate only when a scan device exists, so it stays null otherwise; doScanResult
     * checks for null before playing.
     */
    private SoundPool soundPool;
    /**
     * Sample id from SoundPool.load. It is played once for each scan that doScanResult accepts.
     */
    private int soundId_long;
    private int soundId_error;
    protected LinearLayout packageLL;
    /**
     * Target of every scan result. Until setCodeET is called it is null, and every result is
     * dropped with isScan reset to false.
     */
    private EditText codeET;
    /**
     * Only the value "Z" is tested. It makes each accepted scan call requestCode and keeps the
     * device open in onDestroy.
     */
    private String enableSn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sp == null) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }

        if (MyApplication.getScanDeivice() != null) {
            // SoundPool.load is asynchronous, so a play call made before a sample has finished
            // loading produces no sound.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);// 设置音频流的合成器的音频质量，音频流的最大数目
            soundId_long = soundPool.load(this,
                    R.raw.beep, 1);
            soundId_error = soundPool.load(this,
                    R.raw.beep_error, 1);

            // For this device type the address saved under "device_address_scan" is applied and
            // the scanner opened. The default "" means nothing is opened until an address has been
            // saved.
            if (MyApplication.getScanDeivice() != null && MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String deviceName = sp.getString(
                        "device_address_scan", "");
                if (!TextUtils.isEmpty(deviceName)) {
                    MyApplication.getScanDeivice().setDeviceName(deviceName);
                    MyApplication.getScanDeivice().openScan();
                }
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan();
        }
        // The three receivers are registered in onResume, so each pause undoes exactly what the
        // matching resume set up.
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, filter);


        IntentFilter mFilter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, mFilter);


        //蓝牙扫码器
        IntentFilter filterBluetooth = new IntentFilter();
        filterBluetooth.addAction("action.broadcast.smartshell.data");
        filterBluetooth.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filterBluetooth);

        // Two device types get out-scan mode 0 and myHandler, and deliver results as Handler
        // messages. The third type gets only the activity. Any other device gets no setup here.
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

    protected boolean isScan = false;
    protected String abnormalSn = "";
    protected String buyerId = "";// 客户ID
    protected String packageCode = "";

    /**
     * Only goods_code_iv is handled. It opens the capture screen with request code 210, and the
     * result comes back in case 210 of onActivityResult.
     */
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_code_iv:
                isScan = true;
                Intent goodsCodeIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(goodsCodeIntent, 210);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 comes from onOptionsItemSelected. The returned address is applied
            // only when the current device is a HuaWeiZBK; otherwise it is ignored.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(
                            "device_address_scan");
                    if (address == null) {
                        Utils.makeEventToast(getApplicationContext(), "连接对象地址为空", true);
                        return;
                    }
                    if (!(MyApplication.getScanDeivice() instanceof HuaWeiZBK)) {
                        return;
                    }
                    HuaWeiZBK huaWeiZBK = (HuaWeiZBK) MyApplication.getScanDeivice();
                    huaWeiZBK.setDeviceName(address);
                    MyApplication.getScanDeivice().openScan();
                }
                break;
            case 210:// 商品条码
                // resultCode is not checked here. Only a missing Intent or an unset codeET ends
                // the handling, and both clear isScan.
                if (data == null || codeET == null) {
                    isScan = false;
                    return;
                }
                String code = data.getStringExtra("result");
                codeET.setText(code);
                // Puts the cursor after the last character. For "6901234" the selection goes to
                // index 7.
                codeET.setSelection(code.length());
                isScan = true;
                if ("Z".equals(enableSn))
                    requestCode();
                break;
            default:
                break;
        }
    }

    protected String code = "";
    protected String from = "";


    /**
     * Subclasses call this with their input field; doScanResult and the capture result write into
     * it.
     */
    protected void setCodeET(EditText cdoeET) {
        this.codeET = cdoeET;
    }

    protected void setEnableSn(String enableSn) {
        this.enableSn = enableSn;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getScanDeivice() != null) {
            // With enableSn "Z" the device is left open when the screen is destroyed; any other
            // value closes it. The sound pool is released inside the same device check that
            // guarded its creation.
            if (!"Z".equals(enableSn))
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
     * Empty callbacks for subclasses to override; nothing in this class starts a request.
     */
    @Override
    public void onSuccess(String method, Object obs) throws JSONException, Exception {
    }

    @Override
    public void onError(String method, int statusCode, String errorString) {
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The length extra defaults to 0, which gives an empty string that doScanResult
            // rejects. The bounds check keeps the String constructor from throwing when length
            // exceeds the array.
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            if (barocode == null || barocodelen < 0 || barocodelen > barocode.length) {
                return;
            }
            // Bytes are decoded with the platform default charset.
            String barcodeStr = new String(barocode, 0, barocodelen);
            if (MyApplication.getScanDeivice() != null) {
                // Each received code stops the device, and onKeyDown starts the next scan.
                MyApplication.getScanDeivice().stopScan();
            }
            barcodeStr = Utils.replaceBlank(barcodeStr);
            doScanResult(barcodeStr);

        }

    };

    private void doScanResult(String barcodeStr) {
        // Null, empty or no target field all clear isScan. Otherwise a beep plays, the text
        // replaces the field, and "Z" mode calls requestCode. For example, "ABC123" with enableSn
        // "Z" fills the field and then calls requestCode.
        if (TextUtils.isEmpty(barcodeStr) || codeET == null) {
            isScan = false;
            return;
        }
        if (soundPool != null) {
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
        }
        codeET.setText(barcodeStr);
        isScan = true;
        if ("Z".equals(enableSn))
            requestCode();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "value" extra yields null, which doScanResult treats as empty.
            String scanResult_1 = intent.getStringExtra("value");
            if (MyApplication.getScanDeivice() != null) {
                MyApplication.getScanDeivice().stopScan();
            }
            doScanResult(scanResult_1);

        }

    };

    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 1 carries the code in obj. A what of 0 sends an empty string, which clears
            // isScan. Any other what value is ignored.
            switch (msg.what) {
                case 1:
                    String barcodeStr = Utils.replaceBlank(msg.obj.toString());
                    doScanResult(barcodeStr);
                    break;
                case 0:
                    doScanResult("");
                    break;
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // 139：扫描键
        if (keyCode == 139 && event.getRepeatCount() == 0 && MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().scan();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;
        switch (item.getItemId()) {
            // Opens the device list with request code 1, naming the preference key to use.
            // Returning false for other items lets the framework keep handling them.
            case R.id.scan:
                Intent serverIntent_scan = new Intent(this, BluetoothDeviceListActivity.class);
                serverIntent_scan.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent_scan,
                        1);
                break;
            default:
                rtn = false;
                break;
        }

        return rtn;
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.broadcast.smartshell.data".equals(action)) {
                String newstr = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(newstr)) {
                    // Keeps only the text after the first colon. For example, "ID:12345" becomes
                    // "12345", and a string with no colon is used whole.
                    if (newstr.indexOf(":") > -1) {
                        newstr = newstr.substring(
                                newstr.indexOf(":") + 1,
                                newstr.length());
                    }
                    newstr = Utils.replaceBlank(newstr.toString());
                    doScanResult(newstr);
                }
            }
            if ("com.smartshell.device.ack".equals(action)) {
                int ack = intent.getIntExtra("ack", 0);
                // Only ack 1000 produces feedback; any other ack value is ignored.
                if (ack == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
                }
            }
        }
    };

    /**
     * Hook called after an accepted scan when enableSn is "Z"; it does nothing here.
     */
    public void requestCode(){

    }
}
