/*
 * Collects barcode and serial-number scans from several sources and turns them into either a label
 * value or a list of accepted serials. Scanner broadcasts, the scan-device Handler and the
 * Bluetooth shell broadcast all end in doScanResult, while camera capture results come back
 * through onActivityResult and replace snList in cameraScanResult. onResume registers four
 * receivers and wires the application's scan device by its type; onPause stops the device and
 * unregisters the same four. Serials are checked against the rule list that onCreate loads.
 * snList, totalSnList, scanAdapter and inboundOrderPart are used without null checks, so
 * subclasses must set them before scans arrive and must also implement request().
 */
package com.valtario.bluetooth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.AlpsAndroidDevice;
import com.valtario.bluetooth.service.BroadcastReceiverDevice;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.service.MiTeU8000Device;
import com.valtario.bluetooth.utils.BarcodeMatchV2;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.Constants;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.bean.SerialRule;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码扫描抽象类， 可以添加蓝牙打印和蓝牙扫描
 */

public abstract class ScanAndBluetoothActivity extends BluetoothActivty implements OnClickListener {
    /**
     * When true, the next scan is written to the label field instead of being added as a serial;
     * the gun and camera clicks and a 210 result set it false.
     */
    protected boolean isSingle;
    protected StockScanAdapter scanAdapter;
    /**
     * Created in onCreate only when the application has a scan device, yet doScanResult plays
     * sounds on it without a check.
     */
    protected SoundPool soundPool;
    protected int soundId_long, soundId_error;
    protected SubListView snLV;
    /**
     * Serials already recorded elsewhere: used in the duplicate check and passed to the capture
     * screen as "allList". snList holds this session's serials, newest first.
     */
    protected ArrayList<String> totalSnList;
    protected ArrayList<String> snList;
    private EditText lableET;
    protected TextView qtyPlanTV, qtyStockTV;
    protected InboundOrderPart inboundOrderPart;
    protected List<SerialRule> serialRuleList;
    protected String resultdata = "list";


    // 基座扫描结果广播接收器
    protected BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bytes arrive under the "barocode" key, and "length" says how many of them are
            // valid.
            byte[] barocode = intent.getByteArrayExtra("barocode");
            if (barocode == null) {
                return;
            }
            int barocodelen = intent.getIntExtra("length", 0);
            // The length is clamped to the array: a length of 20 on a 12-byte array gives 12, and
            // a negative length gives 0, which produces an empty string that doScanResult reports
            // as a failure.
            if (barocodelen < 0) {
                barocodelen = 0;
            } else if (barocodelen > barocode.length) {
                barocodelen = barocode.length;
            }
            // Decodes with the platform default charset.
            String data = new String(barocode, 0, barocodelen);
            // Stops the device before handling the code so that one trigger yields one result.
            MyApplication.getScanDeivice().stopScan();
            data = Utils.replaceBlank(data);
            doScanResult(data);
        }
    };
    //手持机扫描广播接收器
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other receivers, this value goes to doScanResult without blank removal; a
            // missing extra arrives as null, which TextUtils.isEmpty treats as a failed scan.
            String data = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(data);
        }
    };

    //广播接收器，搜索到结果返回数据
    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the "com.scanner.broadcast" action, which is registered in onResume.
            String result = intent.getStringExtra("data");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(result);
        }
    };

    /**
     * 处理扫描设备返回的数据
     */
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 passes an empty string so doScanResult plays the error sound; what 1 expects
            // msg.obj to be non-null. Other codes are ignored.
            switch (msg.what) {
                case 0://接受扫描失败返回消息
                    doScanResult("");
                    break;
                case 1://接受扫描成功返回的消息
                    String barcode = Utils.replaceBlank(msg.obj.toString());
                    doScanResult(barcode);
                    break;
            }
        }
    };

    // 蓝牙扫描 广播接收
    protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Everything up to and including the first colon is stripped, so "SN:ABC123" becomes
            // "ABC123" and "A:B:C" becomes "B:C"; text without a colon is kept whole.
            if ("action.broadcast.smartshell.data".equals(action)) {
                String sn = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(sn)) {
                    String content = sn.indexOf(":") > -1 ? sn.substring(sn.indexOf(":") + 1, sn.length()) : sn;
                    content = content.toString();
                    content = Utils.replaceBlank(content);
                    doScanResult(content);
                }
            }
            // Connection acks: 1000 and 1001 each show a toast, and any other value is ignored.
            if ("com.smartshell.device.ack".equals(action)) {
                int ack = intent.getIntExtra("ack", 0);
                if (ack == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
                } else if (ack == 1001) {
                    Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "") + "蓝牙扫描连接关闭", true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the superclass builds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (MyApplication.getScanDeivice() != null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);

            // A saved scanner address makes this device reconnect as soon as the screen opens;
            // with no address it waits for the gun button.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {//华为PDA
                String deviceAddress = sp.getString("device_address_scan", "");
                if (!TextUtils.isEmpty(deviceAddress)) {
                    MyApplication.getScanDeivice().setDeviceName(deviceAddress);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
        // Rules are read once per activity instance and are later searched by getSerialRuleById.
        serialRuleList = DatabaseManager.getInstance().findSnStragegy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws for a receiver that is not registered, so this list must match
        // the four registrations in onResume exactly.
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
        IntentFilter cweiFilter = new IntentFilter();
        cweiFilter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, cweiFilter);

        IntentFilter ajzsFilter = new IntentFilter("com.scanner.broadcast");
        registerReceiver(ajzsReceiver, ajzsFilter);

        IntentFilter filter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("action.broadcast.smartshell.data");
        filter2.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filter2);
        if (MyApplication.getScanDeivice() != null) {
            // These two device types get this activity's Handler, so their results reach
            // myHandler; the other two get only the activity.
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device
                    || MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
                MyApplication.getScanDeivice().setOutScanMode(0);
                // 成伟手持机扫描
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                // 成伟手持机基座扫描注册
                MyApplication.getScanDeivice().openScan();
            } else if (MyApplication.getScanDeivice() instanceof AlpsAndroidDevice
                    || MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice) {
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().openScan();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 210 is handled in onActivityResult by filling the label field.
            case R.id.goods_code_iv:
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 210);
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            // Switches to serial mode and starts the hardware scanner, or shows a toast when no
            // scan device exists.
            case R.id.guns_rl://扫码枪
                isSingle = false;
                if (MyApplication.getScanDeivice() != null) {
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        // 3: 蓝牙服务已连接
                        if (mService != null && mService.getState() == 3) {
                            mService.stop();
                        }
                        String deviceAddress = sp.getString("device_address_scan", "");
                        if (TextUtils.isEmpty(deviceAddress)) {
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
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
            // Starts continuous camera capture under request code 200 and passes both serial lists
            // so the capture screen can continue them; inboundOrderPart must be set.
            case R.id.camera_rl://摄像头扫描
                isSingle = false;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                intent.putExtra("allList", totalSnList);
                intent.putExtra("list", snList);
                intent.putExtra("goods", inboundOrderPart.getGoods());
                intent.putExtra("resultdata", "barcode");
                startActivityForResult(intent, 200);
                break;
            // The toolbar's right button hands submission to the subclass.
            case androidx.fragment.R.id.right:
                request();
                break;
            default:
                break;
        }
    }

    public abstract void request();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // Both result codes -2 and -3 go to cameraScanResult, which uses the code to decide
        // whether to reopen the camera.
        if (requestCode == 200 && -2 == resultCode) {//摄像头之连续扫描返回结果集合
            cameraScanResult(data, resultCode);
        } else if (requestCode == 200 && -3 == resultCode) {//摄像头返回结果
            cameraScanResult(data, resultCode);
        } else if (210 == requestCode) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                // Removes all spaces and places the cursor at the end of the inserted text.
                result = result.replaceAll(" ", "");
            }
            lableET.setText(result);
            lableET.setSelection(result.length());
            isSingle = false;
        }

    }

    /**
     * 设置Label
     */
    protected void setLabel(EditText lableET) {
        this.lableET = lableET;
    }

    protected void cameraScanResult(Intent data, int resultCode) {
        // Replaces the session list with the one returned by the capture screen; an empty or
        // missing list leaves the view unchanged.
        snList = data.getStringArrayListExtra("list");
        if (snList != null && snList.size() != 0) {
            if (qtyStockTV != null) {
                qtyStockTV.setText("" + snList.size());
            }
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            scanAdapter.refresh(snList);
            if (resultCode == -3) {
                // For a single-shot result the camera reopens after one second while serials
                // remain below the plan: with qtyPlan 10 and qtyReceive 4 the target is 6, so 3
                // scanned reopens it and 6 stops it. Without an order part it always reopens.
                if (inboundOrderPart == null || snList.size() < inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).intValue()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                            intent.putExtra("isScanSN", true);
                            intent.putExtra("allList", totalSnList);
                            intent.putExtra("list", snList);
                            intent.putExtra("goods", inboundOrderPart != null ? inboundOrderPart.getGoods() : null);
                            intent.putExtra("resultdata", "barcode");
                            startActivityForResult(intent, 200);
                        }
                    }, 1000);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the sound resources; a scan delivered after this point would fail on the null
        // pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /*
         * 删除录入的SN
         */
    public void delSn_onClick(int position) {
        // position indexes snList in the order the adapter shows it, newest first; the section is
        // hidden once the list is empty.
        snList.remove(position);
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        scanAdapter.refresh(snList);
    }

    protected void doScanResult(String content) {
        // A null or empty code plays the error sound and shows a failure toast.
        if (TextUtils.isEmpty(content)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
            return;
        }
        if (isSingle) {// 单个
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            lableET.setText(content);
        } else {
            // A code already in this session or in totalSnList is rejected before validation, so
            // each serial is accepted once.
            if (snList.contains(content) || totalSnList.contains(content)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
                return;
            }

            if (isValidateSn(content)) {
                soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                // New serials go to the front, so the latest scan is shown first.
                snList.add(0, content);
                scanAdapter.refresh(snList);
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            } else {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
            }
        }
    }


    //硬件触发扫描
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 starts a hardware scan on the first press only; held-key repeats fall
        // through to the default handling.
        if (keyCode == 139) {
            if (event.getRepeatCount() == 0) {
                if (MyApplication.getScanDeivice() != null) {
                    MyApplication.getScanDeivice().scan();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected PopupWindow getPopWindow(View v) {
        PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // A background drawable lets an outside-touchable popup close on outside taps on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        return popupWindow;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.bluetooth_menu, menu);
        return true;
    }

    /**
     * Both menu items open the device list with the preference key under which the chosen address
     * is stored, and each uses its own request code.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.scan:
                intent = new Intent(this, BluetoothDeviceListActivity.class);
                intent.putExtra("device_name", "device_address_scan");
                startActivityForResult(intent, Constants.REQUEST_CONNECT_SCAN_DEVICE);
                return true;
            case R.id.print:
                intent = new Intent(this, BluetoothDeviceListActivity.class);
                intent.putExtra("device_name", "device_address_print");
                startActivityForResult(intent, Constants.REQUEST_CONNECT_DEVICE);
                return true;
        }
        return false;
    }

    /**
     * 条码校验v2，添加条码策略
     */
    protected boolean isValidateSnV2(String sn) {
        // Delegates to BarcodeMatchV2 with the loaded rules and the order's goods; isValidateSn
        // does not call this method.
        return BarcodeMatchV2.isValidateSn(serialRuleList, sn, inboundOrderPart.getGoods());
    }


    protected boolean isValidateSn(String sn) {
        // Validation currently goes through the v1 rules.
        return isValidateSnV1(sn);
    }

    /**
     * 条码校验v1，按序列号规则校验长度、包含内容、前缀和后缀
     */
    protected boolean isValidateSnV1(String sn) {
        //没有设置规则
        if (TextUtils.isEmpty(inboundOrderPart.getGoods().getSerialRuleId())) return true;
        // The checks run in order, and each runs only while isOk is still true. A missing rule, or
        // one whose enabled flag is empty or "N", accepts the serial after CR, LF and edge spaces
        // are removed.
        boolean isOk = true;
        sn = sn.replaceAll("\r", "");
        sn = sn.replaceAll("\n", "");
        sn = sn.trim();
        SerialRule serialRule = getSerialRuleById(inboundOrderPart.getGoods().getSerialRuleId());
        if (serialRule != null && !TextUtils.isEmpty(serialRule.getEnabled()) && !serialRule.getEnabled().equals("N")) {
            // A null or non-positive limit means no limit. Example: with max 12 and min 8,
            // "X5-00012" (8 characters) passes and "AB123" fails the minimum.
            if (serialRule.getMaxLength() != null && serialRule.getMaxLength().intValue() > 0 && sn.length() > serialRule.getMaxLength().intValue()) {
                isOk = false;
            }
            if (isOk && serialRule.getMinLength() != null && serialRule.getMinLength().intValue() > 0) {
                if (sn.length() < serialRule.getMinLength().intValue()) {
                    isOk = false;
                }
            }
            if (isOk && !TextUtils.isEmpty(serialRule.getSnContains())) {
                // The rule text is matched as a plain substring, prefix or suffix, not as a
                // regular expression.
                if (sn.indexOf(formatRegex(serialRule.getSnContains())) == -1) {
                    isOk = false;
                }
            }
            if (isOk && !TextUtils.isEmpty(serialRule.getSnStartsWith())) {
                if (!sn.startsWith(formatRegex(serialRule.getSnStartsWith()))) {
                    isOk = false;
                }
            }
            if (isOk && !TextUtils.isEmpty(serialRule.getSnEndsWidth())) {
                if (!sn.endsWith(formatRegex(serialRule.getSnEndsWidth()))) {
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    /**
     * Placeholder tokens are replaced by fields of the goods, and any other text is kept as it is.
     * A null field becomes "", which every contains, startsWith and endsWith check then accepts.
     */
    private String formatRegex(String regex) {
        if (regex.equals("#id#")) {
            regex = inboundOrderPart.getGoods().getId();
        } else if (regex.equals("#pnModel#")) {
            regex = inboundOrderPart.getGoods().getPnModel();
        } else if (regex.equals("#goodsTypeId#")) {
            regex = inboundOrderPart.getGoods().getGoodsTypeId();
        }
        return regex == null ? "" : regex;
    }

    /**
     * Linear search that returns the first rule with a matching id, or null when the list is null
     * or has no match; each rule's id must be non-null.
     */
    protected SerialRule getSerialRuleById(String serialRuleId) {
        if (serialRuleList == null) return null;
        for (SerialRule serialRule : serialRuleList) {
            if (serialRule.getId().equals(serialRuleId)) {
                return serialRule;
            }
        }
        return null;
    }

}
