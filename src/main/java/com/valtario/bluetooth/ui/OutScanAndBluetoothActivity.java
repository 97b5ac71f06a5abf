/*
 * Base screen for collecting outbound serial numbers from several scanner sources. Four broadcast
 * receivers, the device Handler, the hardware scan key and camera capture results all feed
 * doScanResult. That method plays a sound and stores a code either in the single-code label or at
 * the front of snList after checks for duplicates and for the goods' serial rule. Receivers are
 * registered in onResume and unregistered in onPause, and the configured scan device is opened on
 * resume. Subclasses supply request() and must set snList, totalSnList, outboundOrderPart and
 * scanAdapter before a multi-code scan arrives.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.Constants;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.SerialRule;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 光标枪和蓝牙扫描
 */
public abstract class OutScanAndBluetoothActivity extends BluetoothActivty implements View.OnClickListener {


    protected String resultdata = "list";
    /**
     * SNs gathered on this screen, newest first because doScanResult inserts at index 0;
     * cameraScanResult replaces it with the list the camera activity returns.
     */
    protected ArrayList<String> snList;//出库需要过滤的sn(不是全部的sn)
    /**
     * Checked together with snList for duplicates, and passed to the camera activity as "allList".
     */
    protected ArrayList<String> totalSnList;
    /**
     * Supplies the goods whose serial rule validates scans, and qtyPlan minus qtyOut as the
     * remaining quantity in cameraScanResult.
     */
    protected OutboundOrderPart outboundOrderPart;
    protected SubListView snLV;
    protected StockScanAdapter scanAdapter;
    protected TextView qtyStockTV, qtyPlanTV;
    /**
     * When true, doScanResult writes the code into the label field instead of adding it to snList;
     * the clicks and results handled here only ever set it to false.
     */
    protected boolean isSingle;//光标枪是单条码还是多条码
    /**
     * Assigned through setLabel; receives single-code scans and the code returned for request 210.
     */
    private EditText lableET;
    /**
     * Created in onCreate only when a scan device is configured, and released in onDestroy.
     */
    protected SoundPool soundPool;
    protected int soundId_long;//滴....的声音
    protected int soundId_error;//滴滴滴滴滴滴的声音
    /**
     * Loaded once in onCreate, so rule changes in the database are not seen until the activity is
     * recreated.
     */
    private List<SerialRule> serialRuleList;//sn序列号规则


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (MyApplication.getScanDeivice() != null) {
            // Up to 4 sounds can play at once on the music stream; the beep marks a good scan and
            // beep_error a rejected one.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);  //for scan sound.
            soundId_long = soundPool.load(this, R.raw.beep,
                    1);
            soundId_error = soundPool.load(this, R.raw.beep_error,
                    1);
            // For HuaWeiZBK the Bluetooth scanner address saved under "device_address_scan" is
            // applied and scanning opened at once; with no saved address nothing is opened here.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String guns = sp.getString("device_address_scan", "");
                if (!TextUtils.isEmpty(guns)) {
                    MyApplication.getScanDeivice().setDeviceName(guns);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }

        serialRuleList = DatabaseManager.getInstance().findSnStragegy();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops when the screen leaves the foreground, and each receiver registered in
        // onResume is unregistered so the register and unregister calls stay paired.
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
        // Each receiver gets its own filter instance, so it only receives its own actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.scanner.broadcast");
        registerReceiver(ajzsReceiver, filter);

        filter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, filter);

        // One filter carries both the scanned-data action and the connection acknowledgement
        // action.
        filter = new IntentFilter();
        filter.addAction("action.broadcast.smartshell.data");
        filter.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filter);

        // ChengWei and MiTe devices get output mode 0 and myHandler, so their results arrive as
        // Handler messages. Alps and broadcast devices get only the activity. Other device types
        // are not opened on resume.
        if (MyApplication.getScanDeivice() != null) {
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device || MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
                MyApplication.getScanDeivice().setOutScanMode(0);//输出模式
                MyApplication.getScanDeivice().setActivity(this);//传入当前的acitvity
                MyApplication.getScanDeivice().setHandler(myHandler);//设置handler
                MyApplication.getScanDeivice().openScan();
            } else if (MyApplication.getScanDeivice() instanceof AlpsAndroidDevice || MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice) {
                MyApplication.getScanDeivice().setActivity(this);//传入当前的acitvity
                MyApplication.getScanDeivice().openScan();
            }

        }
    }

    protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Everything up to and including the first colon is dropped, so "SN:ABC123" becomes
            // "ABC123"; empty data is ignored without a failure sound.
            if ("action.broadcast.smartshell.data".equals(action)) {
                String data = intent.getStringExtra("smartshell_data");

                if (!TextUtils.isEmpty(data)) {
                    if (data.indexOf(":") > -1)
                        data = data.substring(data.indexOf(":") + 1, data.length());
                    data = data.toString();
                    data = Utils.replaceBlank(data);
                    doScanResult(data);
                }

            }
            if ("com.smartshell.device.ack".equals(action)) {
                int ret = intent.getIntExtra("ack", 0);
                // Ack 1000 reports a working connection and 1001 a closed one; other values are
                // ignored.
                if (ret == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
                } else if (ret == 1001) {
                    Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "") + "蓝牙扫描连接关闭", true);
                }
            }
        }
    };

    /**
     * 光标枪
     */
    protected BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw bytes arrive under "barocode" with a separate length extra.
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            if (barocode == null) {
                barocode = new byte[0];
            }
            // The length is clamped to the array bounds: a length of 20 with 12 bytes reads 12,
            // and a negative length reads 0. A null array becomes an empty string, which
            // doScanResult reports as a failure.
            barocodelen = Math.max(0, Math.min(barocodelen, barocode.length));
            // Bytes are decoded with the platform default charset.
            String scanResult = new String(barocode, 0, barocodelen);
            if (MyApplication.getScanDeivice() != null) {
                // Scanning stops after each read, so each trigger delivers one code.
                MyApplication.getScanDeivice().stopScan();//停止扫描
            }
            scanResult = Utils.replaceBlank(scanResult);
            doScanResult(scanResult);
        }
    };

    /**
     * 通用扫卡枪
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "value" extra is passed on as is, without blank removal.
            String qrCode = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();//停止扫描
            doScanResult(qrCode);
        }
    };
    /**
     * AJZS扫描枪广播
     */
    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The "data" extra is passed on as is, without blank removal.
            String qrCode = intent.getStringExtra("data");
            MyApplication.getScanDeivice().stopScan();//停止扫描
            doScanResult(qrCode);
        }
    };
    /**
     * 接收扫描枪的消息
     */
    protected Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An empty string routes a failed scan through doScanResult's failure sound and
                // toast.
                case 0://扫描失败
                    doScanResult("");
                    break;
                case 1: {//返回的扫描数据
                    String barcode = msg.obj.toString();
                    barcode = Utils.replaceBlank(barcode);
                    doScanResult(barcode);
                }
                break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // The right header button hands saving to the subclass's request().
            case androidx.fragment.R.id.right:
                request();
                break;
            case R.id.guns_rl://光标枪扫描
                // Gun scans always collect multiple SNs.
                isSingle = false;
                if (MyApplication.getScanDeivice() != null) {
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        // State 3 is treated as connected; that connection is stopped before the
                        // scanner address is applied.
                        if (mService != null && mService.getState() == 3) {//已连接时先断开蓝牙服务
                            mService.stop();
                        }
                        String guns = sp.getString("device_address_scan", "");
                        // Without a paired scanner address the user is told to pair one, and
                        // scanning is not opened.
                        if (TextUtils.isEmpty(guns)) {
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                            return;
                        }
                        MyApplication.getScanDeivice().setDeviceName(guns);
                    }
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
                    MyApplication.getScanDeivice().openScan();
                } else {
                    // With no scan device configured, the toast points the user to camera
                    // scanning.
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
                }
                break;
            case R.id.camera_rl://摄像头扫描SN
                isSingle = false;
                // The camera screen gets both SN lists and the goods; it answers request 200 with
                // result code -2 or -3.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                intent.putExtra("allList", totalSnList);
                intent.putExtra("list", snList);
                intent.putExtra("goods", outboundOrderPart.getGoods());
                intent.putExtra("resultdata", "barcode");
                startActivityForResult(intent, 200);
                break;
            case R.id.goods_code_iv:
                // Request 210 captures one code for the label field, not an SN.
                Intent intent_code = new Intent(OutScanAndBluetoothActivity.this, CaptureActivity.class);
                startActivityForResult(intent_code, 210);
                break;
            default:
                break;
        }
    }

    /**
     * 拍照扫描时使用
     *
     * @param intent
     * @param resultCode -2摄像头扫描返回码，-3摄像头扫描完成跳转继续扫描
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result without data is ignored for every request code.
        if (intent == null) {
            return;
        }
        // Both camera codes go through cameraScanResult, and only -3 can reopen the camera.
        if (requestCode == 200 && -2 == resultCode) {//摄像头扫描返回码
            cameraScanResult(intent, resultCode);
        } else if (requestCode == 200 && -3 == resultCode) {//摄像头扫描完成跳转续扫码
            cameraScanResult(intent, resultCode);
        }else if (210==requestCode) {
            String result=intent.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                // Only space characters are removed, not tabs or line breaks.
                result=result.replaceAll(" ", "");
            }
            lableET.setText(result);
            // The cursor moves to the end of the text, or to 0 when the result was null.
            lableET.setSelection(result == null ? 0 : result.length());
            isSingle = false;
        }
    }

    protected void cameraScanResult(Intent intent, int resultCode) {
        // The returned list replaces snList; a missing or empty list stops here before any view
        // changes.
        snList = intent.getStringArrayListExtra("list");
        if (snList == null || snList.size() == 0)
            return;
        if (qtyStockTV != null)
            qtyStockTV.setText("" + snList.size());
        findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        scanAdapter.refresh(snList);
        if (resultCode == -3) {//已扫数量达到待出库数量时不再继续扫描
            // Example: qtyPlan 10 and qtyOut 4 leave 6 to ship; with 6 SNs scanned it stops, and
            // with 5 the camera reopens.
            if (outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue())
                return;
            // After a one-second delay the camera relaunches with the current lists, so scanning
            // resumes where it stopped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN", true);
                    intent.putExtra("allList", totalSnList);
                    intent.putExtra("list", snList);
                    intent.putExtra("goods", outboundOrderPart.getGoods());
                    intent.putExtra("resultdata", "barcode");
                    OutScanAndBluetoothActivity.this.startActivityForResult(intent, 200);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is null when no scan device was configured at creation.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * 删除商品的sn
     *
     * @param position
     */
    public void delSn_onClick(int position) {
        // Removes by index, as shown in the adapter; when the list empties, the SN section is
        // hidden.
        snList.remove(position);
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        scanAdapter.refresh(snList);
    }

    /**
     * 设置单条码
     *
     * @param label
     */
    protected void setLabel(EditText label) {
        this.lableET = label;
    }

    /**
     * 扫描之后的处理
     *
     * @param scanResult
     */
    protected void doScanResult(String scanResult) {
        // An empty result only gives the error sound and a failure toast; neither list changes.
        if (TextUtils.isEmpty(scanResult)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
            return;
        }
        if (isSingle) {//单条码直接返回
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            lableET.setText(scanResult);
        } else {//多条码如果存在提示重复
            // Duplicates are checked against both lists, so an SN already recorded elsewhere in
            // the order is refused as well.
            if (snList.contains(scanResult) || totalSnList.contains(scanResult)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            } else {
                // Validation trims only its own copy; the untrimmed scan string is what gets
                // stored.
                if (isValidateSn(scanResult)) {
                    soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                    snList.add(0, scanResult);
                    scanAdapter.refresh(snList);
                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                } else {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 triggers one device scan per press, because repeats from a held key are
        // skipped; the event is consumed so no other handler sees it.
        if (keyCode == 139 && event.getRepeatCount() == 0 && MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().scan();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交掉接口保存数据
     */
    public abstract void request();

    /**
     * 实例化一个弹出窗
     */
    protected PopupWindow getPopWindow(View contentView) {
        // Full width and content height. The background drawable together with outside-touchable
        // lets a tap outside dismiss the popup.
        PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        return popupWindow;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items open the device list with the preference key to save under, and use separate
        // request codes so their results can be told apart.
        Intent serverIntent = null;
        switch (item.getItemId()) {
            // 连接打印机
            case R.id.print:
                // Launch the BluetoothDeviceListActivity to choose a device
                serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                serverIntent.putExtra("device_name", "device_address_print");
                startActivityForResult(serverIntent, Constants.REQUEST_CONNECT_DEVICE); // 选择设备
                return true;
            // 连接扫描枪
            case R.id.scan:
                serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                serverIntent.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent, Constants.REQUEST_CONNECT_SCAN_DEVICE); // 选择设备
                return true;
        }
        return false;
    }


    /**
     * 对sn做不同的校验
     * 空格
     * 最大最小长度
     * 包括什么
     * 以什么开始
     * 以什么结尾
     */
    protected boolean isValidateSn(String scanResult) {
        // Validation passes by default: with no rule id, no matching rule, or a rule whose enabled
        // flag is empty or "N", every SN is accepted. Otherwise the max length, min length,
        // contains, prefix and suffix checks run in that order, and each one is skipped once an
        // earlier one fails. Example: max 12, min 10, prefix "#pnModel#" with pnModel "X5" accepts
        // "X5ABCDEFGH" but rejects "Y5ABCDEFGH".
        boolean validate = true;
        if (!TextUtils.isEmpty(outboundOrderPart.getGoods().getSerialRuleId())) {//不为空进行数据校验
            scanResult = scanResult.replaceAll("\r", "").replaceAll("\n", "").trim();//去掉回车键和空格
            SerialRule serialRole = getSerialRuleById(outboundOrderPart.getGoods().getSerialRuleId());
            if (serialRole != null && !TextUtils.isEmpty(serialRole.getEnabled()) && !serialRole.getEnabled().equals("N")) {//不为空并且可用进行sn格式校验不然 不需要校验
                // A null or non-positive limit disables that length check.
                if (serialRole.getMaxLength() != null && serialRole.getMaxLength() > 0) {//大于最大长度提示,小于最大长度
                    if (scanResult.length() > serialRole.getMaxLength()) {
                        validate = false;
                    }
                }
                if (validate && serialRole.getMinLength() != null && serialRole.getMinLength() > 0) {//小于最小长度提示信息,大于最小长度
                    if (scanResult.length() < serialRole.getMinLength()) {
                        validate = false;
                    }
                }
                if (validate && !TextUtils.isEmpty(serialRole.getSnContains())) {//包含什么
                    // The rule text is matched as literal text, not as a regular expression.
                    if (scanResult.indexOf(formatRegex(serialRole.getSnContains())) == -1) {//不包含
                        validate = false;
                    }
                }
                if (validate && !TextUtils.isEmpty(serialRole.getSnStartsWith())) {//以什么开始
                    if (!scanResult.startsWith(formatRegex(serialRole.getSnStartsWith()))) {
                        validate = false;
                    }
                }

                if (validate && !TextUtils.isEmpty(serialRole.getSnEndsWidth())) {//以什么结尾
                    if (!scanResult.endsWith(formatRegex(serialRole.getSnEndsWidth()))) {//不以什么结尾
                        validate = false;
                    }
                }
            }
        }
        return validate;
    }

    /**
     * 对sn做不同的校验
     * 空格
     * 最大最小长度
     * 包括什么
     * 以什么开始
     * 以什么结尾
     */
    protected boolean isValidateSn(String scanResult, GoodsUnitModel goods) {
        // Same checks as the single-argument version, but against a goods passed in rather than
        // the order part's goods.
        boolean validate = true;
        if (!TextUtils.isEmpty(goods.getSerialRuleId())) {//不为空进行数据校验
            scanResult = scanResult.replaceAll("\r", "").replaceAll("\n", "").trim();//去掉回车键和空格
            SerialRule serialRole = getSerialRuleById(goods.getSerialRuleId());
            if (serialRole != null && !TextUtils.isEmpty(serialRole.getEnabled()) && !serialRole.getEnabled().equals("N")) {//不为空并且可用进行sn格式校验不然 不需要校验
                // These limits are compared directly, with no null check.
                if (serialRole.getMaxLength() > 0) {//大于最大长度提示,小于最大长度
                    if (scanResult.length() > serialRole.getMaxLength()) {
                        validate = false;
                    }
                }
                if (validate && serialRole.getMinLength() > 0) {//小于最小长度提示信息,大于最小长度
                    if (scanResult.length() < serialRole.getMinLength()) {
                        validate = false;
                    }
                }
                if (validate && !TextUtils.isEmpty(serialRole.getSnContains())) {//包含什么
                    if (scanResult.indexOf(formatRegex(serialRole.getSnContains(), goods)) == -1) {//不包含
                        validate = false;
                    }
                }
                if (validate && !TextUtils.isEmpty(serialRole.getSnStartsWith())) {//以什么开始
                    if (!scanResult.startsWith(formatRegex(serialRole.getSnStartsWith(), goods))) {
                        validate = false;
                    }
                }

                if (validate && !TextUtils.isEmpty(serialRole.getSnEndsWidth())) {//以什么结尾
                    if (!scanResult.endsWith(formatRegex(serialRole.getSnEndsWidth(), goods))) {//不以什么结尾
                        validate = false;
                    }
                }
            }
        }
        return validate;
    }

    /**
     * 将规则中的占位符替换为商品对应的字段值
     *
     * @param string
     * @return
     */
    private String formatRegex(String string) {
        // Only a rule that is exactly a placeholder is replaced: "#id#" becomes the goods id,
        // while "AB#id#" stays literal. A null field becomes "", which every string contains,
        // starts with and ends with, so that check then always passes.
        if (string.equals("#id#")) {
            string = outboundOrderPart.getGoods().getId();
        } else if (string.equals("#pnModel#")) {
            string = outboundOrderPart.getGoods().getPnModel();
        } else if (string.equals("#goodsTypeId#")) {
            string = outboundOrderPart.getGoods().getGoodsTypeId();
        }
        return string == null ? "" : string;
    }

    private String formatRegex(String string, GoodsUnitModel goods) {
        // Same substitution as the overload above, taken from the given goods.
        if (string.equals("#id#")) {
            string = goods.getId();
        } else if (string.equals("#pnModel#")) {
            string = goods.getPnModel();
        } else if (string.equals("#goodsTypeId#")) {
            string = goods.getGoodsTypeId();
        }
        return string == null ? "" : string;
    }

    /**
     * 根据id获取sn序列号规则对象
     *
     * @param id
     * @return
     */
    protected SerialRule getSerialRuleById(String id) {
        // Linear search that returns the first rule whose id equals the argument; with no rules
        // loaded, or no match, it returns null and validation passes.
        if (serialRuleList == null) {
            return null;
        }
        for (SerialRule serialRole : serialRuleList) {
            if (serialRole.getId().equals(id)) {
                return serialRole;
            }
        }
        return null;
    }
}
