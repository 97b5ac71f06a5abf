/*
 * Abstract base for outbound-order screens that turns each scanned serial number into a server
 * lookup and counts a valid result against the matching order line. Scans arrive through three
 * broadcast receivers and myHandler and all end in doScanResult. doScanResult drops blanks and
 * serials already held in snMap, then requests findStockSnBySn. onSuccess checks the returned
 * record's warehouse against outboundOrder, then increments thisOutQty on the first line whose
 * goods id matches, appends the serial to that line and refreshes the adapter. Subclasses must set
 * outboundOrder, goodsList and adapter before a reply arrives, because onSuccess reads them
 * directly.
 */
package com.valtario.bluetooth.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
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
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OutboundOrderPartListAdapter;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.StockPartSn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *
 * 类描述：蓝牙扫码
 *
 */
public abstract class SingleScanAndBluetoothActivity extends BluetoothActivty implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Created in onCreate only when a scan device exists.
     */
    private SoundPool soundPool;
    private int soundId_long;
    private int soundId_error;
    /**
     * Its warehouse id is compared with the warehouse of every serial the server returns.
     */
    protected OutboundOrder outboundOrder;
    protected TextView totalTV;
    protected OutboundOrderPartListAdapter adapter;
    /**
     * onSuccess searches these lines in order by goods id, and the same list is passed to
     * adapter.refresh after each increment.
     */
    protected ArrayList<OutboundOrderPart> goodsList;
    // map<OutboundOrderPart.id, List<sn>>，保存已扫描的sn码，用于判断sn码是否重复
    protected Map<String, List<String>> snMap = new HashMap<String, List<String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before content is set, so it comes ahead of
        // super.onCreate; orientation 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(1);
        super.onCreate(savedInstanceState);
        if (sp == null) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }

        if (MyApplication.getScanDeivice() != null) {
                soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);// 设置音频流的合成器的音频质量，音频流的最大数目
                soundId_long = soundPool.load(this, R.raw.beep, 1);
                soundId_error = soundPool.load(this, R.raw.beep_error, 1);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().stopScan();
        }
        unregisterReceiver(mScanReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // On every resume the scanner is closed and reopened with the stored address, so a newly
        // chosen address takes effect. With no saved address nothing changes.
        if (MyApplication.getScanDeivice() != null && MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
            String deviceName = sp.getString(
                    "device_address_scan", "");
            if (!TextUtils.isEmpty(deviceName)) {
                MyApplication.getScanDeivice().setDeviceName(deviceName);
                MyApplication.getScanDeivice().closeScan();
                MyApplication.getScanDeivice().openScan();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("scan.rcv.message");
        registerReceiver(mScanReceiver, filter);

        IntentFilter mFilter = new IntentFilter("android.intent.action.SCANRESULT");
        registerReceiver(mReceiver, mFilter);

        IntentFilter filterBluetooth = new IntentFilter();
        filterBluetooth.addAction("action.broadcast.smartshell.data");
        filterBluetooth.addAction("com.smartshell.device.ack");
        registerReceiver(bluetoothReceiver, filterBluetooth);


        // Two device types report results through myHandler with out-scan mode 0. The third gets
        // only the activity, and any other device is left as is.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // The scanner list uses request code 4 and key "device_address_scan", while the
            // printer list uses code 1 and "device_address_print". The codes let the result
            // handler tell the two apart.
            case R.id.scan:
                Intent serverIntent_scan = new Intent(this,
                        BluetoothDeviceListActivity.class);
                serverIntent_scan.putExtra("device_name", "device_address_scan");
                startActivityForResult(serverIntent_scan,
                        4);
                break;
            case R.id.print:
                Intent serverIntent_print = new Intent(this,
                        BluetoothDeviceListActivity.class);
                serverIntent_print.putExtra("device_name", "device_address_print");
                startActivityForResult(serverIntent_print,
                        1);
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // 扫码
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barocodelen = intent.getIntExtra("length", 0);
            // The length extra defaults to 0, which gives an empty string that doScanResult
            // ignores. The bounds check keeps the String constructor from throwing.
            if (barocode == null || barocodelen < 0 || barocodelen > barocode.length) {
                return;
            }
            String barcodeStr = new String(barocode, 0, barocodelen);
            if (MyApplication.getScanDeivice() != null) {
                MyApplication.getScanDeivice().stopScan();
            }
            barcodeStr = Utils.replaceBlank(barcodeStr);
            doScanResult(barcodeStr);

        }

    };

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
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
            // A what of 1 carries the code in obj. A what of 0 passes an empty string, which
            // doScanResult ignores, and other values do nothing.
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
    public void onSuccess(String method, Object obs) throws JSONException,
            Exception {
        // Only replies from this endpoint are handled; replies from any other method fall through.
        if ("/eidpws/scm/stockPartSn/findStockSnBySn".equals(method)) {// 获取SN对象
            StockPartSn stockPartSn = (StockPartSn) FastJsonUtils
                    .getSingleBean(obs.toString(), StockPartSn.class);

            // An empty warehouse id in the reply is reported as a serial missing from the
            // database.
            if (TextUtils.isEmpty(stockPartSn.getWarehouseId())) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(),
                        getString(R.string.sn_no_exist_database), false);
                return;
            }

            if (outboundOrder.getWarehouseId().equals(stockPartSn.getWarehouseId())) {
                boolean hasGoods = false;
                // Only the first line with a matching goods id is credited, because the loop
                // breaks after it.
                for (OutboundOrderPart outboundOrderPart : goodsList) {
                    if (outboundOrderPart.getGoods().getId()
                            .equals(stockPartSn.getPartRecId())) {
                        hasGoods = true;
                        // A null quantity counts as zero. A first scan takes null to 1, and a
                        // later one takes 2 to 3.
                        BigDecimal thisQty = outboundOrderPart.getThisOutQty() == null ? BigDecimal.ZERO
                                : outboundOrderPart.getThisOutQty();
                        outboundOrderPart.setThisOutQty(thisQty
                                .add(BigDecimal.ONE));

                        adapter.refresh(goodsList);

                        outboundOrderPart.getSnList().add(stockPartSn.getSn());
                        // The stored value is the line's own snList object, so the map and the
                        // line share one list, and getAllSn sees each serial added here.
                        if (snMap.containsKey(outboundOrderPart.getId())) {
                            snMap.remove(outboundOrderPart.getId());
                        }
                        snMap.put(outboundOrderPart.getId(),
                                outboundOrderPart.getSnList());
                        Utils.makeEventToast(getApplicationContext(), "SN："
                                + stockPartSn.getSn(), true);
                        break;
                    }
                }
                // A serial from the right warehouse whose goods id matches no line gets the error
                // beep and the same "not in database" message.
                if (!hasGoods) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                    Utils.makeEventToast(getApplicationContext(),
                            getString(R.string.sn_no_exist_database), false);
                    return;
                }
                soundPool.play(soundId_long, 1, 1, 0, 0, 1);
            } else {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(),
                        getString(R.string.sn_no_own_warehouse), false);
            }
        }

    }

    @Override
    public void onError(String method, int statusCode, String errorString) {

    }

    protected void doScanResult(String barcodeStr) {
        // A serial is rejected before any request if any line already holds it. For example,
        // scanning "SN01" a second time only beeps and shows SN_exists.
        if (TextUtils.isEmpty(barcodeStr)) {
            return;
        }

        if (getAllSn().contains(barcodeStr)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(),
                    getString(R.string.SN_exists), false);
            return;
        }

        // Uri.encode escapes the serial, so characters such as spaces or "&" cannot change the
        // query string.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPartSn/findStockSnBySn", "?sn=" + Uri.encode(barcodeStr));

    }

    protected ArrayList<String> getAllSn() {
        // Builds a new flat list on each call by joining every line's serials, in HashMap
        // iteration order.
        Iterator<Map.Entry<String, List<String>>> it = snMap.entrySet().iterator();
        ArrayList<String> snList = new ArrayList<String>();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            snList.addAll(entry.getValue());
        }

        return snList;
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.broadcast.smartshell.data".equals(action)) {
                String newstr = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(newstr)) {
                    // Keeps only the text after the first colon. For example, "ID:12345" becomes
                    // "12345", and text with no colon is used unchanged.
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
                // Only ack 1000 produces a message; any other value is ignored.
                if (ack == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
                }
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
    protected void onDestroy() {
        super.onDestroy();
        // The pool is released only under the same device check that guarded its creation in
        // onCreate.
        if (MyApplication.getScanDeivice() != null && soundPool != null) {
                soundPool.release();
                soundPool = null;

        }
        if (myHandler != null) {
            myHandler = null;
        }
    }


}
