/*
 * Shows Bluetooth devices so the user can pick one, then returns its address to the caller. The
 * caller passes a key in the "device_name" extra. The picked address is saved in the
 * "passwordFile" preferences under that key and returned in the result Intent under the same key,
 * together with a code. The list starts with bonded devices and grows as mReceiver gets
 * found-device broadcasts during discovery. A progress dialog stays up until discovery finishes;
 * if no device was listed, the info text and scan button appear so the user can search again.
 */
package com.valtario.bluetooth.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceListActivity extends Activity implements View.OnClickListener {


    private BluetoothAdapter mBtAdapter;
   private ArrayAdapter<String> deviceAdapter;
    /**
     * Key from the caller, such as "device_address_print" or "device_address_scan". It names both
     * the preference entry and the result extra.
     */
    private String deviceName;
    private ProgressUtils mProgressUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        intiView();
    }

    private void intiView() {

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Closes at once when there is no adapter or it is switched off, so no receiver gets
        // registered in that case.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            Utils.makeEventToast(getApplicationContext(),getString(R.string.bt_not_enabled_leaving), true);
            finish();
            return;
        }
        deviceName=getIntent().getStringExtra("device_name");
        findViewById(R.id.scan_btn).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select_devices));

        // 初始化已经与配对的和新的设备数组
        List<String> deviceList = new ArrayList<String>();
        // Each row is the name and address joined by a newline; the click handler relies on the
        // address being the last part of the text.
        deviceAdapter = new ArrayAdapter<String>(this, R.layout.product_filter_value_activity, deviceList);
        // 查找对应的ListView 并设置Adapter
        ListView deviceLV = (ListView) findViewById(R.id.listview);
        deviceLV.setAdapter(deviceAdapter);


        // 注册的BroadcastReceiver 到 这个注释onDestroy
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
       this.registerReceiver(mReceiver, filter);

        // 注册广播当发现已经完成
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
       this.registerReceiver(mReceiver, filter);
        // 得到已经配对的蓝牙列表
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }

        mProgressUtils = new ProgressUtils(this);
        mProgressUtils.show();
        doDiscovery();

        deviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int arg2, long arg3) {

                // 取消发现,这是一个沉重的过程
                mBtAdapter.cancelDiscovery();

                String info = ((TextView) v).getText().toString();
                // A Bluetooth hardware address written as six two-digit hex pairs with colons is
                // 17 characters long. Taking the last 17 characters of a row therefore gives the
                // address, however long the name is.
                String address = info.substring(info.length() - 17);

                SharedPreferences sp= getSharedPreferences("passwordFile" , Context.MODE_PRIVATE);
                // Saving here lets InventoryScanActivity read the scanner address later from the
                // same preference file under "device_address_scan".
                sp.edit().putString(deviceName, address).commit();

                Intent intent = new Intent();
                intent.putExtra(deviceName, address);
                // code 1 marks a print pick and code 2 a scanner pick; InventoryScanActivity uses
                // it to choose which extra to read.
                if(deviceName.equals("device_address_print")) {
                    intent.putExtra("code", 1);
                }else if(deviceName.equals("device_address_scan")){
                    intent.putExtra("code", 2);
                }
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
             case R.id.nav_btn_back:
                finish();
                break;
            // device scan
            case R.id.scan_btn:
                if(mProgressUtils==null){
                    mProgressUtils= new ProgressUtils(this);
                }
                mProgressUtils.show();
                // Hides the empty-result info and the scan button while a new search runs. The
                // discovery-finished broadcast shows them again if the list is still empty.
                findViewById(R.id.info).setVisibility(View.GONE);
                findViewById(R.id.scan_btn).setVisibility(View.GONE);
                doDiscovery();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        // unregisterReceiver throws when the receiver was never registered, as happens when
        // intiView closed early, so the error is caught here.
        try {
            unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void doDiscovery() {
        // A running discovery is cancelled first so a fresh search starts.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    // 设备被发现广播接收器
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 设备被发现
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices were already added from getBondedDevices, so only unbonded ones
                // are added here, which avoids duplicate rows.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    deviceAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }// 完成发现
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if(mProgressUtils !=null){
                    mProgressUtils.cancel();
                }
                if (deviceAdapter == null || deviceAdapter.getCount() == 0) {
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                    findViewById(R.id.scan_btn).setVisibility(View.VISIBLE);
                }
            }
        }
    };

}
