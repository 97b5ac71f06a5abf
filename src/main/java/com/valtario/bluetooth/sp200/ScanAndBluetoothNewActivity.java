/*
 * Collects serial numbers for one inbound order part from several scan sources and keeps them in a
 * list the user can review and delete. Camera capture screens return whole lists through
 * onActivityResult. Hardware scanners, broadcast intents and device Handler messages each deliver
 * single codes into doScanResult. In multi mode, doScanResult rejects duplicates against snList
 * and totalSnList, checks the serial rules loaded in onCreate, and then prepends the code.
 * Receivers are registered in onResume and unregistered in onPause, so both calls must stay
 * paired. Subclasses implement request() for saving, and snList, totalSnList, inboundOrderPart,
 * scanAdapter and the label set through setLabel are read directly once scans arrive.
 */
package com.valtario.bluetooth.sp200;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.AlpsAndroidDevice;
import com.valtario.bluetooth.service.BroadcastReceiverDevice;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.service.MiTeU8000Device;
import com.valtario.bluetooth.ui.BluetoothDeviceListActivity;
import com.valtario.common.db.DatabaseManager;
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
 * ScanAndBluetoothNewActivity
 * 带序列号的。根据开关来启动不同的方式扫描
 */
public abstract class ScanAndBluetoothNewActivity extends BluetoothPrintActivty implements View.OnClickListener {
    /**
     * When true, doScanResult writes the code into the label field instead of the list; every
     * assignment in this class sets it to false.
     */
    protected boolean isSingle;//是否是单个序列号
    /**
     * Current serials, newest first because doScanResult inserts at index 0; a camera result
     * replaces the whole list.
     */
    protected ArrayList<String> snList;//序列号集合
    /**
     * Serials recorded elsewhere; this class only reads them for duplicate checks and passes them
     * to the capture screen as "allList".
     */
    protected ArrayList<String> totalSnList;//所有序列号集合
    protected InboundOrderPart inboundOrderPart;//物料
    protected TextView qtyStockTV;//扫描数量
    protected TextView qtyPlanTV;//计划数量
    protected SubListView snLV;//序列号列表
    protected StockScanAdapter scanAdapter;//扫描列表适配器
    protected String resultdata = "list";

    private EditText lableET;//条码
    /**
     * Created in onCreate only when a scan device is configured; soundId_long is the success beep
     * and soundId_error the failure beep.
     */
    protected SoundPool soundPool;
    protected int soundId_long;
    protected int soundId_error;
    /**
     * Loaded once in onCreate, so rule changes made later are not seen until the activity is
     * recreated.
     */
    private List<SerialRule> serialRuleList;//序列号规则集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because window features must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is forced on every version except API 26 (Android O), where the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止手机屏幕改变而旋转
        }
        super.onCreate(savedInstanceState);
        // A HuaWeiZBK scanner reconnects at creation to the address saved under
        // "device_address_scan"; an empty value means no scanner has been chosen, so nothing is
        // opened.
        if(MyApplication.getScanDeivice()!=null)
        {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            if(MyApplication.getScanDeivice() instanceof HuaWeiZBK){
                String name = sp.getString("device_address_scan", "");
                if(!TextUtils.isEmpty(name)){
                    MyApplication.getScanDeivice().setDeviceName(name);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
        serialRuleList = DatabaseManager.getInstance().findSnStragegy();
    }

    @Override
    protected void onPause() {
        // Stops the device and unregisters the four receivers that onResume registered;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so both lists must match.
        super.onPause();
        if(MyApplication.getScanDeivice()!=null)//停止扫描
        {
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
        // Each receiver gets its own filter: mScanReceiver "scan.rcv.message", ajzsReceiver
        // "com.scanner.broadcast", mReceiver "android.intent.action.SCANRESULT" and
        // bluetoothReceiver the two smartshell actions.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, ifilter);
        ifilter = new IntentFilter();
        ifilter.addAction("com.scanner.broadcast");
        registerReceiver(ajzsReceiver, ifilter);
        IntentFilter filter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, filter);

        IntentFilter ifilter2 = new IntentFilter();
        ifilter2.addAction("action.broadcast.smartshell.data");
        ifilter2.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, ifilter2);
        if (MyApplication.getScanDeivice() != null) {
            // ChengWei and MiTe devices get out-scan mode 0 and myHandler, so their results arrive
            // as Messages. Alps and BroadcastReceiverDevice get only the activity. HuaWeiZBK is
            // not reopened here.
            if(MyApplication.getScanDeivice() instanceof ChengWeiC4000Device
                    ||MyApplication.getScanDeivice() instanceof MiTeU8000Device)
            {
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();//打开扫描
            }
            else if(MyApplication.getScanDeivice() instanceof AlpsAndroidDevice ||
                    MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice)
            {
                MyApplication.getScanDeivice().setActivity(this);
                MyApplication.getScanDeivice().openScan();//打开扫描
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // Opens the serial capture screen with request code 200. It reads
            // inboundOrderPart.getGoods(), so the part must already be set. onActivityResult
            // accepts result codes -2 and -3 for this request.
            case R.id.camera_rl://相机扫描//跳转序列号扫描界面
                isSingle = false;
                intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN",true);
                intent.putExtra("allList",totalSnList);
                intent.putExtra("list",snList);
                intent.putExtra("goods",inboundOrderPart.getGoods());
                intent.putExtra("resultdata","barcode");
                startActivityForResult(intent, 200);
                break;
            // A HuaWeiZBK scanner needs a saved address; without one the user is told to pair and
            // no scan starts. Without any device, only a toast is shown.
            case R.id.guns_rl://设备扫描
                isSingle = false;
                if (MyApplication.getScanDeivice() != null) {
                    if(MyApplication.getScanDeivice() instanceof HuaWeiZBK){
                        String name = sp.getString("device_address_scan", "");
                        if(TextUtils.isEmpty(name)){
                            Utils.makeEventToast(getApplicationContext(),getString(R.string.matching_bluetooth),true);
                            return;
                        }
                        MyApplication.getScanDeivice().setDeviceName(name);
                    }
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
                    MyApplication.getScanDeivice().openScan();
                }else {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
                }
                break;
            // Saving is delegated to the subclass through request().
            case androidx.fragment.R.id.right://保存
                request();
                break;
            // Request 210 scans one barcode into the label field.
            case R.id.goods_code_iv://二维码
                Intent intent1 = new Intent(ScanAndBluetoothNewActivity.this, CaptureActivity.class);
                startActivityForResult(intent1, 210);
                break;
        }
    }

    /** 请求数据 */
    public abstract void request();

    /**
     * 扫描结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture screen that returns no Intent is ignored entirely.
        if(data ==null){
            return;
        }
        // Both -2 (multi-code) and -3 (continuous) pass their result code on, because
        // cameraScanResult relaunches the capture screen only for -3; other result codes for
        // request 200 are ignored.
        if (requestCode == 200 && -2 == resultCode) {//多码
            cameraScanResult(data, resultCode);
        } else if (requestCode == 200 && -3 == resultCode) {//连续多码扫描
            cameraScanResult(data, resultCode);
        } else if (210 == requestCode) {//条码扫描
            String resultData = data.getStringExtra("result");
            if(!TextUtils.isEmpty(resultData)){
                // All spaces are removed, for example "12 34" becomes "1234".
                resultData= resultData.replaceAll(" ","");
            }
            lableET.setText(resultData);
            lableET.setSelection(resultData.length());
            isSingle = false;
        }
    }

    /**
     * 序列号扫描结果
     */
    protected void cameraScanResult(Intent data, int resultCode) {
        // The returned list replaces snList, and the method returns without touching the views
        // when the screen sent no serials.
        snList = data.getStringArrayListExtra("list");
        if (snList == null || snList.size() == 0) return;
        if (qtyStockTV != null) qtyStockTV.setText(snList.size() + "");
        findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        scanAdapter.refresh(snList);
        if (-3 == resultCode) {
            // Continuous scanning stops once the count reaches the remaining quantity, qtyPlan
            // minus qtyReceive. For example, with a plan of 10 and 4 received, relaunching stops
            // at 6 serials.
            if (inboundOrderPart != null && snList.size() >= (inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive())).intValue()) {
                return;
            }
            // Waits one second, then reopens the capture screen with the updated list so scanning
            // continues.
            new Handler().postDelayed(new Runnable() {//延时一秒，在进行启动扫描
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN",true);
                    intent.putExtra("allList",totalSnList);
                    intent.putExtra("list",snList);
                    intent.putExtra("goods",inboundOrderPart.getGoods());
                    intent.putExtra("resultdata","barcode");
                    startActivityForResult(intent, 200);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * 删除SN
     */
    public void delSn_onClick(int position) {
        // The position is the adapter row; the list container is hidden when the last serial is
        // removed.
        snList.remove(position);
        if (snList.size() == 0) findViewById(R.id.sn_ll).setVisibility(View.GONE);
        scanAdapter.refresh(snList);
    }

    /**
     * 设置单个序列号扫描时显示结果的条码输入框
     */
    protected void setLabel(EditText lableET) {
        this.lableET = lableET;
    }

    /**
     * Central sink for every scan source: an empty or null code plays the error beep. Single mode
     * fills the label field. Multi mode checks duplicates first, then the serial rule, and only
     * then prepends the code and refreshes the list.
     */
    protected void doScanResult(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            soundPool.play(soundId_error, 1.0f, 1.0f, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
            return;
        }
        if (isSingle) {//单个序列号
            soundPool.play(soundId_long, 1.0f, 1.0f, 0, 0, 1);
            lableET.setText(resultString);
        } else {//多序列号
            if (snList.contains(resultString) || totalSnList.contains(resultString)) {//扫描的序列号是否存在
                soundPool.play(soundId_error, 1.0f, 1.0f, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            }
            else if(!isValidateSn(resultString)){
                soundPool.play(soundId_error, 1.0f, 1.0f, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_format_error), true);
            }
            else {
                soundPool.play(soundId_long, 1.0f, 1.0f, 0, 0, 1);
                snList.add(0, resultString);
                scanAdapter.refresh(snList);
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the raw bytes "barocode" and the "length" extra. A length outside 0 to the array size
     * falls back to the whole array, so length 20 with 12 bytes decodes 12. The String constructor
     * uses the platform default charset. Results are dropped when no scan device is configured.
     */
    protected BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barocode = intent.getByteArrayExtra("barocode");
            if (barocode == null || MyApplication.getScanDeivice() == null) {
                return;
            }
            int barocodelen = intent.getIntExtra("length", 0);
            if (barocodelen < 0 || barocodelen > barocode.length) {
                barocodelen = barocode.length;
            }
            String result = new String(barocode, 0, barocodelen);
            MyApplication.getScanDeivice().stopScan();
            result = Utils.replaceBlank(result);
            doScanResult(result);
        }
    };

    /**
     * Reads the "value" extra, stops the device and hands the text over without removing blanks,
     * unlike mScanReceiver and myHandler.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("value");
            if (MyApplication.getScanDeivice() == null) {
                return;
            }
            MyApplication.getScanDeivice().stopScan();
            doScanResult(result);
        }
    };

    /**
     * 扫描广播
     */
    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("data");
            if (MyApplication.getScanDeivice() == null) {
                return;
            }
            MyApplication.getScanDeivice().stopScan();
            doScanResult(result);
        }
    };

    //扫描设备回传结果
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    doScanResult("");
                    break;
                case 1:
                    String resultString = msg.obj.toString();
                    resultString = Utils.replaceBlank(resultString);
                    doScanResult(resultString);
                    break;
            }
        }
    };

    /**
     * 蓝牙扫描数据及连接状态
     */
    protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // For data, only the text after the first colon is kept: "SN:ABC" yields "ABC" before
        // blanks are stripped. For ack, 1000 reports a working connection and 1001 a closed one,
        // together with the saved scanner address.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action.broadcast.smartshell.data".equals(action)) {
                String rcvData = intent.getStringExtra("smartshell_data");
                if(! TextUtils.isEmpty(rcvData)){
                    if(rcvData.indexOf(":")>-1){
                        rcvData = rcvData.substring(rcvData.indexOf(":")+1,rcvData.length());
                    }
                    rcvData= Utils.replaceBlank(rcvData.toString());
                    doScanResult(rcvData);
                }
            }
            if("com.smartshell.device.ack".equals(action)) {
                int rcvData = intent.getIntExtra("ack", 0);
                if(rcvData == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);

                } else if(rcvData == 1001) {
                    Utils.makeEventToast(getApplicationContext(),sp.getString("device_address_scan", "")+"蓝牙扫描连接关闭", true);
                }
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 starts a device scan on its first press only (repeat count 0) and consumes
        // the event; every other key, or no device, falls back to default handling.
        if(keyCode == 139 && event.getRepeatCount() == 0) {
            if(MyApplication.getScanDeivice() !=null){
                MyApplication.getScanDeivice().scan();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected PopupWindow getPopWindow(View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        return popupWindow;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bluetooth_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
                // Opens the device list with the preference key "device_address_print" and
                // CONNECT_DEVICE. This class only forwards the result through
                // super.onActivityResult.
                case R.id.print:
                    // Launch the DeviceListActivity to see devices and do scan
                    Intent serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                    serverIntent.putExtra("device_name", "device_address_print");
                    startActivityForResult(serverIntent, CONNECT_DEVICE);
                    return true;
                // Same device list, but with the key "device_address_scan" and request code 4; the
                // chosen address is later read by the HuaWeiZBK code paths.
                case R.id.scan:
                    Intent serverIntent2 = new Intent(this, BluetoothDeviceListActivity.class);
                    serverIntent2.putExtra("device_name", "device_address_scan");
                    startActivityForResult(serverIntent2, 4);
                    return true;
            }
        return false;
    }

    /**
     * 序列号校验
     */
    protected boolean isValidateSn(String sn) {
         // A serial is valid when the goods have no rule id, or when the rule is missing, has an
         // empty enabled flag or is disabled with "N".
         if(TextUtils.isEmpty(inboundOrderPart.getGoods().getSerialRuleId())){
             return true;
         }
         // CR, LF and surrounding spaces are removed only for the checks; doScanResult still
         // stores the unmodified code.
         sn = sn.replaceAll("\r","").replaceAll("\n","").trim();
         SerialRule rule = getSerialRuleById(inboundOrderPart.getGoods().getSerialRuleId());
        if(rule ==null || TextUtils.isEmpty(rule.getEnabled())|| rule.getEnabled().equals("N")){
            return true;
        }
        boolean flag = true;
        // Checks run in order: max length, min length, contains, starts-with, ends-with. Each runs
        // only when set (greater than 0 or non-empty) and only while nothing has failed yet. For
        // example, with min 10 and max 12, "ABC123" (6 characters) fails the min check.
        if(rule.getMaxLength()!=null && rule.getMaxLength().intValue()>0 ){
            if(sn.length() > rule.getMaxLength().intValue()){
                flag = false;
            }
        }
        if(flag && rule.getMinLength()!=null && rule.getMinLength().intValue()>0 ){
            if(sn.length() < rule.getMinLength().intValue()){
                flag = false;
            }
        }
        if(flag && !TextUtils.isEmpty(rule.getSnContains())){
            if(! (sn.indexOf(formatRegex(rule.getSnContains()))> -1)){
                flag = false;
            }
        }
        if(flag && !TextUtils.isEmpty(rule.getSnStartsWith())){
            if(! sn.startsWith(formatRegex(rule.getSnStartsWith()))){
                flag = false;
            }
        }
        if(flag && !TextUtils.isEmpty(rule.getSnEndsWidth())){
            if(! sn.endsWith(formatRegex(rule.getSnEndsWidth()))){
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 格式化格式
     */
    private String formatRegex(String regex){
        // The value is matched as plain text, not as a pattern. The placeholders #id#, #pnModel#
        // and #goodsTypeId# are replaced by the goods fields. For example, "#pnModel#" with model
        // "X1" requires the serial to contain "X1".
        if(regex.equals("#id#")){
            regex = inboundOrderPart.getGoods().getId();
        } else if(regex.equals("#pnModel#")){
            regex = inboundOrderPart.getGoods().getPnModel();
        } else if(regex.equals("#goodsTypeId#")){
            regex = inboundOrderPart.getGoods().getGoodsTypeId();
        }
        // A null field becomes "", which passes every contains, starts-with and ends-with check.
        return regex == null ? "" : regex;
    }

    /**
     * 根据id获取序列号规则
     */
    protected SerialRule getSerialRuleById(String id) {
        // Linear search returning the first rule with an equal id; null when rules were not loaded
        // or none match.
        if(serialRuleList ==null){
            return null;
        }
        for (SerialRule serialRule :serialRuleList){
            if(serialRule.getId().equals(id)){
                return serialRule;
            }
        }
        return null;
    }
}
