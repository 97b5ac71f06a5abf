/*
 * Turns scanned serial numbers into outbound quantities on the parts of an outbound order, beeping
 * and toasting on every rejection. Barcodes come from the same broadcast receivers, Handler and
 * code-139 key as the simpler scan activity, and all of them reach doScanResult. doScanResult
 * rejects SNs already recorded in snMap and otherwise asks the server for the SN through
 * MarketAPI. onSuccess then checks for duplicates again, requires the SN's warehouse to equal the
 * order's, and credits the first part in goodsList whose goods id matches. Crediting a part raises
 * its quantity, appends the SN and stores the part's SN list in snMap. Subclasses must fill
 * outboundOrder, goodsList and adapter before any lookup reply arrives.
 */
package com.valtario.bluetooth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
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
 * 绑定蓝牙扫描和打印的设备
 */
public abstract class SingleScanAndBluetoothActivity extends BluetoothActivty implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    /**
     * Exists only if a scan device was present during onCreate; every play call in this class goes
     * through it.
     */
    private SoundPool soundPool;
    private int soundId_long;
    /**
     * Played for duplicates, warehouse mismatches and unknown SNs.
     */
    private int soundId_error;
    protected TextView totalTV;
    /**
     * Parts of the current order; onSuccess increments quantities here and refreshes adapter with
     * this list.
     */
    protected ArrayList<OutboundOrderPart> goodsList;
    protected OutboundOrderPartListAdapter adapter;
    protected OutboundOrder outboundOrder;
    /**
     * Maps part id to that part's SN list. getAllSn flattens it, so this map alone decides what
     * counts as a duplicate.
     */
    protected Map<String,List<String>> snMap =new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate adds content. Portrait is
        // locked on every API level except O.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if( sp==null) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        }
        if( MyApplication.getScanDeivice()!=null){
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundId_long = soundPool.load(this, R.raw.beep, 1);
            soundId_error = soundPool.load(this, R.raw.beep_error, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if( MyApplication.getScanDeivice()!=null){
            MyApplication.getScanDeivice().stopScan();
        }
        this.unregisterReceiver(mScanReceiver);
        this.unregisterReceiver(bluetoothReceiver);
        this.unregisterReceiver(mReceiver);
        this.unregisterReceiver(ajzsReceiver);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // A HuaWeiZBK device is closed and reopened on each resume with the saved address, so
        // returning to the screen reconnects it.
        if( MyApplication.getScanDeivice()!=null && MyApplication.getScanDeivice() instanceof HuaWeiZBK){
            String address=sp.getString("device_address_scan","");
            if(!TextUtils.isEmpty(address)){
            MyApplication.getScanDeivice().setDeviceName(address);
            MyApplication.getScanDeivice().closeScan();
            MyApplication.getScanDeivice().openScan(); //打开蓝牙连接
            }
        }
        //初始化广播
        IntentFilter intFilter = new IntentFilter();
        // The filter is shared: mScanReceiver is registered with one action, ajzsReceiver with
        // both after the second is added.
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

        // Handler-based devices get mode 0 and myHandler; broadcast-based devices only need this
        // activity before opening.
        if( MyApplication.getScanDeivice()!=null){
            if( MyApplication.getScanDeivice() instanceof ChengWeiC4000Device||MyApplication.getScanDeivice() instanceof MiTeU8000Device){
                MyApplication.getScanDeivice().setOutScanMode(0);
                MyApplication.getScanDeivice().setActivity(SingleScanAndBluetoothActivity.this);
                MyApplication.getScanDeivice().setHandler(myHandler);
                MyApplication.getScanDeivice().openScan();
            }else if(MyApplication.getScanDeivice() instanceof AlpsAndroidDevice||MyApplication.getScanDeivice() instanceof BroadcastReceiverDevice ){
                //设置扫描设备
                MyApplication.getScanDeivice().setActivity(SingleScanAndBluetoothActivity.this);
                MyApplication.getScanDeivice().openScan();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bluetooth_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (itemId == R.id.print) {
            Intent serverIntent = new Intent(SingleScanAndBluetoothActivity.this, com.valtario.bluetooth.ui.BluetoothDeviceListActivity.class);
            serverIntent.putExtra("device_name", "device_address_print");// 区分打印蓝牙和扫描蓝牙的请求
            startActivityForResult(serverIntent,
                    1);
            return true;
        } else if (itemId == R.id.scan) {
            Intent serverIntent = new Intent(SingleScanAndBluetoothActivity.this, com.valtario.bluetooth.ui.BluetoothDeviceListActivity.class);
            serverIntent.putExtra("device_name", "device_address_scan");// 区分打印蓝牙和扫描蓝牙的请求
            startActivityForResult(serverIntent,
                    4);
            return true;
        }

        return false;
    }

    @Override
    public void onError(String url, int statusCode, String error) {

    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // Replies for any other URL are ignored.
        if( "/eidpws/scm/stockPartSn/findStockSnBySn".equals(url)) {

            com.valtario.scm.bean.StockPartSn stockPartSn = FastJsonUtils.getSingleBean(result.toString(), com.valtario.scm.bean.StockPartSn.class);
            // 判断是否重复，以防重复添加
            if (getAllSn().contains(stockPartSn.getSn())) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
                return;
            }
            // sn存在
            if (!TextUtils.isEmpty(stockPartSn.getWarehouseId())) {
                // warehouse不对应
                if(!outboundOrder.getWarehouseId().equals(stockPartSn.getWarehouseId())) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_no_own_warehouse), false);
                    return;
                }
                // 找到对应的出库申请物品，不找到不允许添加
                boolean isOk = false;
                // Only the first part whose goods id equals the SN's partRecId is credited. A null
                // thisOutQty counts as zero, so null becomes 1 and 2 becomes 3.
                for(OutboundOrderPart part: goodsList) {
                    if(part.getGoods().getId().equals(stockPartSn.getPartRecId())) {
                        part.setThisOutQty((part.getThisOutQty()==null?BigDecimal.ZERO:part.getThisOutQty()).add(BigDecimal.ONE));
                        adapter.refresh(goodsList);
                        isOk = true;

                        part.getSnList().add(stockPartSn.getSn());
                        // After remove and put, snMap holds the part's own SN list under its id,
                        // so later appends to that list show up in getAllSn.
                        if(snMap.containsKey(part.getId())){
                            snMap.remove(part.getId());
                        }
                        snMap.put(part.getId(),part.getSnList());
                        Utils.makeEventToast(getApplicationContext(), "SN："+stockPartSn.getSn(), true);

                        break;
                    }
                }
                // An SN whose part is not on this order is reported with the same message as an
                // unknown SN.
                if(!isOk) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_no_exist_database), false);
                } else {
                    soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                }
            } else {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_no_exist_database), false);
            }
        }

    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            byte[] barcodeBytes = intent
                    .getByteArrayExtra("barocode");
            int length = intent.getIntExtra("length", 0);
            // Drops broadcasts with no bytes or a length beyond the array. For example, 8 bytes
            // with length 10 is ignored, while 8 bytes with length 8 decodes all of them.
            if (barcodeBytes == null || length < 0 || length > barcodeBytes.length) {
                return;
            }
            String str = new String(barcodeBytes, 0, length);
            // Stopping the device before handling keeps one broadcast to one lookup.
            MyApplication.getScanDeivice().stopScan();
            str = Utils.replaceBlank(str);
            doScanResult(str);
        }
    };

    /**
     * Barcode arrives in the "value" extra and is used without blank removal.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("value");
            MyApplication.getScanDeivice().stopScan();
            doScanResult(value);
        }
    };

    private BroadcastReceiver ajzsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // Reads the "data" extra; reached for both actions in its shared filter.
            String value = intent.getStringExtra("data");

            MyApplication.getScanDeivice().stopScan();
            doScanResult(value);
        }
    };
    // 接收扫描结果的handler
    public Handler myHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {

            // what 0 sends an empty string, which doScanResult ignores; what 1 carries the barcode
            // in msg.obj.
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
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Keeps the text after the first colon, so "SN:X9" is looked up as "X9" once blanks
            // are removed.
            if ("action.broadcast.smartshell.data".equals(action)) {
                String mData = intent.getStringExtra("smartshell_data");
                if (!TextUtils.isEmpty(mData)) {
                    if (mData.indexOf(":") > -1) {
                        mData = mData.substring(mData.indexOf(":") + 1, mData.length());
                    }
                    String data = Utils.replaceBlank(mData.toString());
                    doScanResult(data);
                }
            }

            if ("com.smartshell.device.ack".equals(action)) {
                int isReady = intent.getIntExtra("ack", 0);

                // Only ack 1000 produces the ready message.
                if (isReady == 1000) {
                    Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
                }
            }
        }
    };

    protected void doScanResult(String barcode) {
        // Null or empty barcodes are ignored without a sound.
        if (TextUtils.isEmpty(barcode)) return;
        // 判断是否重复，以防重复添加
        ArrayList<String> snList = getAllSn();
        if(snList.contains(barcode)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
        } else {
            // The SN is URL-encoded into the query, so "A B" is sent as "?sn=A%20B"; the reply
            // comes back through onSuccess.
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPartSn/findStockSnBySn", "?sn=" + Uri.encode(barcode));
        }
    }

    /**
     * Builds a fresh list on every call by concatenating all parts' SN lists, in the map's
     * iteration order; duplicate checks are linear in the total SN count.
     */
    protected ArrayList<String> getAllSn(){
        Iterator<Map.Entry<String, List<String>>> entries = snMap.entrySet().iterator();
        ArrayList<String> snList =new ArrayList<>();
        while (entries.hasNext()) {
            Map.Entry<String, List<String>> entry = entries.next();
            snList.addAll(entry.getValue());
        }
        return snList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // One scan per press; held-key repeats and other keys go to the default handling.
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
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is only stopped in onPause and is not closed here; teardown just frees the
        // sound pool and drops the handler reference.
        if( MyApplication.getScanDeivice()!=null){
            if( soundPool!=null) {
                soundPool.release();
                soundPool=null;
            }
        }
        if(myHandler!=null){
            myHandler = null;
        }
    }


}
