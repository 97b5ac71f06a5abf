/*
 * Base activity for outbound serial-number scanning screens. It gathers codes from four sources: a
 * hardware scanner broadcast, a plain string broadcast, a Bluetooth data broadcast, and a
 * device-driven Handler, plus results returned by a camera capture activity. All of them meet in
 * doScanResult. In single mode a code goes into the label field; otherwise it is checked for
 * duplicates and against the goods' serial rule, then added to snList and shown through
 * scanAdapter. Receivers are registered in onResume and removed in onPause, serial rules are
 * loaded once in onCreate, and subclasses supply the views, lists, order part and request().
 */
package com.valtario.bluetooth.service;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.db.DatabaseManager;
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
 * 出库扫描和蓝牙Activity
 */
public abstract class OutScanAndBluetoothActivity extends BluetoothActivty implements View.OnClickListener {
    protected String resultdata = "list";
    /**
     * When true, the next scan fills the label field instead of being added to snList; the camera
     * button, the gun button and a goods-code result each set it back to false.
     */
    protected boolean isSingle = false;

    /**
     * Serials scanned for the current part, newest first because doScanResult inserts at index 0;
     * a camera result replaces the whole list.
     */
    protected ArrayList<String> snList;
    /**
     * doScanResult calls contains on this list for every non-single scan, so a subclass must set
     * it before scanning starts; it is also passed to the camera screen.
     */
    protected ArrayList<String> totalSnList;//所有SN的列表
    /**
     * Supplies the goods whose serial rule id and fields drive isValidateSn and formatRegex, and
     * whose planned minus shipped quantity limits continuous camera scanning.
     */
    protected OutboundOrderPart outboundOrderPart;
    protected SubListView snLV;
    protected TextView qtyStockTV, qtyPlanTV;
    protected StockScanAdapter scanAdapter;

    /**
     * Created in onCreate only when a scan device exists, and released in onDestroy.
     */
    protected SoundPool soundPool;
    protected int soundId_long;
    protected int soundId_error;
    /**
     * Receives raw bytes plus a length. The length is clamped into the range from zero to the
     * array size so new String never reads past the array: a length of 20 with 12 bytes gives 12,
     * and a negative length gives 0. A missing array leaves "", which doScanResult reports as a
     * failed scan. The scanner is stopped before the code is handled.
     */
    protected BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            String barcodeStr = "";
            if (barocode != null) {
                barocodelen = Math.max(0, Math.min(barocodelen, barocode.length));
                barcodeStr = new String(barocode, 0, barocodelen);
            }
            MyApplication.getScanDeivice().stopScan();
            barcodeStr = Utils.replaceBlank(barcodeStr);
            doScanResult(barcodeStr);
        }
    };
    /**
     * Takes the code straight from the "value" extra, without the blank stripping the other paths
     * apply.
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
     * Given to the scan device in onResume for two device types. what 0 reports an empty scan and
     * so plays failure feedback; what 1 carries the code in obj.
     */
    protected Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doScanResult("");
                    break;
                case 1:
                    String barcodeStr = msg.obj.toString();
                    barcodeStr = Utils.replaceBlank(barcodeStr);
                    doScanResult(barcodeStr);
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Loaded once in onCreate and searched linearly by getSerialRuleById.
     */
    private List<SerialRule> serialRuleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the no-title feature is requested before any content is
        // added, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (MyApplication.getScanDeivice() != null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            // For this device type, a scanner address saved under "device_address_scan" is
            // reconnected at once. With no saved address nothing is opened here, and the gun
            // button asks the user to pair.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                String deviceName = sp.getString("device_address_scan", "");
                if (!TextUtils.isEmpty(deviceName)) {
                    MyApplication.getScanDeivice().setDeviceName(deviceName);
                    MyApplication.getScanDeivice().openScan();
                }
            }
        }
        serialRuleList = DatabaseManager.getInstance().findSnStragegy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan();
        }
        // These three unregister calls pair with the registrations in onResume. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, so the two methods must
        // stay in step.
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
        IntentFilter filterBluetooth = new IntentFilter();
        filterBluetooth.addAction("action.broadcast.smartshell.data");
        filterBluetooth.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filterBluetooth);
        if (MyApplication.getScanDeivice() != null) {
            // These two device types deliver results through myHandler, so they get scan mode 0,
            // the activity and the handler before opening. The third type gets only the activity.
            if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device || MyApplication.getScanDeivice() instanceof MiTeU8000Device) {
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

    /**
     * 蓝牙连接接受扫描
     */
    protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Bluetooth data may carry a prefix. Everything up to and including the first colon is
            // dropped, so "SN:ABC123" becomes "ABC123" and "A:B:C" becomes "B:C". Empty payloads
            // are ignored rather than reported as failures.
            if ("action.broadcast.smartshell.data".equals(action)) {

                String newstr = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(newstr)) {
                    if (newstr.indexOf(":") > -1) {
                        newstr = newstr.substring(newstr.indexOf(":") + 1, newstr.length());
                    }
                    newstr = Utils.replaceBlank(newstr.toString());
                    doScanResult(newstr);
                }
            }
            // Only ack values 1000 and 1001 show a toast; any other value, including the default 0
            // when the extra is missing, is ignored.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right://确定
                request();
                break;
            case R.id.nav_btn_back://返回
                finish();
                break;
            // Passes both the current and the overall serial lists so the capture screen can
            // continue the list and reject duplicates; its result comes back under request code
            // 200.
            case R.id.camera_rl:
                isSingle = false;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                intent.putExtra("allList", totalSnList);
                intent.putExtra("list", snList);
                intent.putExtra("goods", outboundOrderPart.getGoods());
                intent.putExtra("resultdata", "barcode");
                startActivityForResult(intent, 200);
                break;
            case R.id.guns_rl:
                isSingle = false;
                if (MyApplication.getScanDeivice() != null) {
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                        // If mService reports state 3 it is stopped before the gun scanner is
                        // pointed at the saved device.
                        if (mService != null && mService.getState() == 3) {
                            mService.stop();
                        }
                        String deviceName = sp.getString("device_address_scan", "");
                        // Without a saved scanner address the user is told to pair, and the
                        // scanner is not opened.
                        if (TextUtils.isEmpty(deviceName)) {
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                            return;
                        }
                        MyApplication.getScanDeivice().setDeviceName(deviceName);
                    }
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
                    MyApplication.getScanDeivice().openScan();
                } else {
                    // With no scan device configured, only a toast is shown.
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
                }
                break;
            case R.id.goods_code_iv:
                // The result comes back under request code 210 and is written into the label
                // field.
                Intent goodsCodeIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(goodsCodeIntent, 210);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Under request 200 only result codes -2 (single) and -3 (continuous) are handled. Any
            // other code, or null data, changes nothing.
            if (requestCode == 200 && -2 == resultCode) {
                cameraScanResult(data, resultCode);

            } else if (requestCode == 200 && -3 == resultCode) {
                cameraScanResult(data, resultCode);

            } else if (210 == requestCode) {//商品条码
                String code = data.getStringExtra("result");
                if (!TextUtils.isEmpty(code)) {
                    // Removes spaces only; other whitespace is kept.
                    code = code.replaceAll(" ", "");
                }
                lableET.setText(code);
                lableET.setSelection(code.length());
                isSingle = false;
            }

        }
    }

    /**
     * 相机扫描结果返回.
     *
     * @param data       包含值
     * @param resultCode -2 单次扫描, -3 连续扫描
     */
    protected void cameraScanResult(Intent data, int resultCode) {
        // The list returned by the capture screen replaces snList. If it is empty or missing, the
        // previous list and views are left as they were.
        snList = data.getStringArrayListExtra("list");
        if (snList == null || snList.size() == 0) {//返回空
            return;
        }
        if (qtyStockTV != null)
            qtyStockTV.setText(snList.size() + "");
        findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        scanAdapter.refresh(snList);
        // In continuous mode the camera reopens after one second until enough serials are scanned.
        // For example, plan 10 with 4 already out needs 6: with 5 scanned it reopens, and with 6
        // it stops.
        if (resultCode == -3 && (outboundOrderPart == null || snList.size() < outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue())) {//判断当前需要扫描的数量是否已满，如果没有满就进入相机界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN", true);
                    intent.putExtra("allList", totalSnList);
                    intent.putExtra("list", snList);
                    intent.putExtra("goods", outboundOrderPart.getGoods());
                    intent.putExtra("resultdata", "barcode");
                    startActivityForResult(intent, 200);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // The pool is set to null after release so nothing uses the released instance.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * 删除扫描的SN.
     */
    public void delSn_onClick(int position) {
        // remove(int) removes by index, not by value. The serial section is hidden once the list
        // is empty.
        snList.remove(position);
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        scanAdapter.refresh(snList);
    }


    private EditText lableET;

    /**
     * Must be called before single-mode scans or goods-code results, because both write to
     * lableET.
     */
    protected void setLabel(EditText label) {
        this.lableET = label;
    }


    /**
     * 扫描sn
     */
    protected void doScanResult(String barcodeStr) {
        // A null or empty code plays the error sound and shows a scan failure message.
        if (TextUtils.isEmpty(barcodeStr)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
            return;
        }
        if (isSingle) {
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            lableET.setText(barcodeStr);
        } else {
            // The duplicate check runs before rule validation and covers both this part's list and
            // the overall list.
            if (snList.contains(barcodeStr) || totalSnList.contains(barcodeStr)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            } else if (isValidateSn(barcodeStr)) {
                soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                // Inserting at index 0 keeps the newest serial at the top of the list.
                snList.add(0, barcodeStr);
                scanAdapter.refresh(snList);
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            } else {

                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // 139: 扫描枪硬件扫描键
        if (keyCode == 139 && event.getRepeatCount() == 0 && MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().scan();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 弹出窗
     */
    protected PopupWindow getPopWindow(View layout) {
        PopupWindow popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 获得焦点
        popupWindow.setFocusable(true);
        // 允许触摸
        popupWindow.setTouchable(true);
        // A background drawable is set because setOutsideTouchable needs one to dismiss on outside
        // touches in older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        return popupWindow;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bluetooth_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent serverIntent;
        switch (item.getItemId()) {
            case R.id.scan:
                // 跳转到设备列表
                serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                // The extra names the preference key for the chosen device; "device_address_scan"
                // is the key that onCreate and the gun button read.
                serverIntent.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent, 4);
                return true;
            case R.id.print:
                serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
                serverIntent.putExtra("device_name", "device_address_print");
                startActivityForResult(serverIntent, 1);
                return true;
        }
        // Unknown items return false so default menu handling still runs.
        return false;

    }

    /**
     * 判断SN扫描规则
     */
    protected boolean isValidateSn(String sn) {
        // A code is valid unless a rule rejects it. The goods' rule applies only when the goods
        // have a rule id and the rule is found with enabled set to something other than empty or
        // "N"; in every other case the result is true. Checks run in order: max length, min
        // length, contains, starts-with, ends-with. Each runs only while earlier ones passed, and
        // a length limit that is null or not positive is skipped. Example: max 12, min 8, prefix
        // "AB": "AB12345" fails at min length, while "AB123456" passes.
        boolean isValidate = true;
        if (!TextUtils.isEmpty(outboundOrderPart.getGoods().getSerialRuleId())) {
            // CR and LF are removed and the code trimmed for checking only; the caller stores the
            // original string.
            final String s = sn.replaceAll("\r", "").replaceAll("\n", "").trim();
            SerialRule serialRule = getSerialRuleById(outboundOrderPart.getGoods().getSerialRuleId());
            if (serialRule == null || TextUtils.isEmpty(serialRule.getEnabled()) || serialRule.getEnabled().equals("N")) {
                return true;
            }
            if (serialRule.getMaxLength() != null && serialRule.getMaxLength().intValue() > 0 && s.length() > serialRule.getMaxLength().intValue()) {
                isValidate = false;
            }
            if (isValidate && serialRule.getMinLength() != null && serialRule.getMinLength().intValue() > 0 && s.length() < serialRule.getMinLength().intValue()) {
                isValidate = false;
            }
            if (isValidate && !TextUtils.isEmpty(serialRule.getSnContains())) {
                // Despite its name, formatRegex returns a literal string, which indexOf,
                // startsWith and endsWith compare as plain text.
                String matchStr = formatRegex(serialRule.getSnContains());
                if (s.indexOf(matchStr) == -1) {
                    isValidate = false;
                }
            }
            if (isValidate && !TextUtils.isEmpty(serialRule.getSnStartsWith())) {
                String matchStr = formatRegex(serialRule.getSnStartsWith());
                if (!s.startsWith(matchStr)) {
                    isValidate = false;
                }
            }
            if (isValidate && !TextUtils.isEmpty(serialRule.getSnEndsWidth())) {
                String matchStr = formatRegex(serialRule.getSnEndsWidth());
                if (!s.endsWith(matchStr)) {
                    isValidate = false;
                }
            }
        }
        return isValidate;
    }

    /**
     * Same checks as the single-argument version, but the rule id and placeholder values come from
     * goodsUnitModel instead of outboundOrderPart.
     */
    protected boolean isValidateSn(String sn, GoodsUnitModel goodsUnitModel) {
        boolean isValidate = true;
        if (!TextUtils.isEmpty(goodsUnitModel.getSerialRuleId())) {
            final String s = sn.replaceAll("\r", "").replaceAll("\n", "").trim();
            SerialRule serialRule = getSerialRuleById(goodsUnitModel.getSerialRuleId());
            if (serialRule == null || TextUtils.isEmpty(serialRule.getEnabled()) || serialRule.getEnabled().equals("N")) {
                return true;
            }
            if (serialRule.getMaxLength() != null && serialRule.getMaxLength().intValue() > 0 && s.length() > serialRule.getMaxLength().intValue()) {
                isValidate = false;
            }
            if (isValidate && serialRule.getMinLength() != null && serialRule.getMinLength().intValue() > 0 && s.length() < serialRule.getMinLength().intValue()) {
                isValidate = false;
            }
            if (isValidate && !TextUtils.isEmpty(serialRule.getSnContains())) {
                String matchStr = formatRegex(serialRule.getSnContains(), goodsUnitModel);
                if (s.indexOf(matchStr) == -1) {
                    isValidate = false;
                }
            }
            if (isValidate && !TextUtils.isEmpty(serialRule.getSnStartsWith())) {
                String matchStr = formatRegex(serialRule.getSnStartsWith(), goodsUnitModel);
                if (!s.startsWith(matchStr)) {
                    isValidate = false;
                }
            }
            if (isValidate && !TextUtils.isEmpty(serialRule.getSnEndsWidth())) {
                String matchStr = formatRegex(serialRule.getSnEndsWidth(), goodsUnitModel);
                if (!s.endsWith(matchStr)) {
                    isValidate = false;
                }
            }
        }
        return isValidate;
    }

    /**
     * Only the exact tokens "#id#", "#pnModel#" and "#goodsTypeId#" are replaced by goods fields;
     * other text is returned unchanged. A null field becomes "", and since every string contains,
     * starts with and ends with "", that check then passes.
     */
    private String formatRegex(String source) {
        if (source.equals("#id#")) {
            source = outboundOrderPart.getGoods().getId();
        } else if (source.equals("#pnModel#")) {
            source = outboundOrderPart.getGoods().getPnModel();
        } else if (source.equals("#goodsTypeId#")) {
            source = outboundOrderPart.getGoods().getGoodsTypeId();
        }
        return source == null ? "" : source;
    }

    private String formatRegex(String source, GoodsUnitModel goodsUnitModel) {
        if (source.equals("#id#")) {
            source = goodsUnitModel.getId();
        } else if (source.equals("#pnModel#")) {
            source = goodsUnitModel.getPnModel();
        } else if (source.equals("#goodsTypeId#")) {
            source = goodsUnitModel.getGoodsTypeId();
        }
        return source == null ? "" : source;
    }

    /**
     * Returns the first rule whose id equals the given id, or null when the rules were not loaded
     * or none matches.
     */
    protected SerialRule getSerialRuleById(String id) {
        if (serialRuleList != null) {
            for (SerialRule serialRule : serialRuleList) {
                if (serialRule.getId().equals(id)) {
                    return serialRule;
                }
            }
        }
        return null;
    }

    /**
     * 确定
     */
    public abstract void request();
}
