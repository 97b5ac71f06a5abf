/*
 * Base activity that owns one process-wide BluetoothService and turns its state and event messages
 * into toasts. onCreate fetches the default adapter. onStart creates the static service only when
 * the adapter exists and is enabled, and onResume restarts it while its state is 0. The options
 * menu opens BluetoothDeviceListActivity to pick a printer address, and onActivityResult then
 * restarts the service and connects to that device; for scanner results it instead hands the
 * address to a HuaWeiZBK scan device. onDestroy cancels discovery and stops the service when its
 * state is 3.
 */
package com.valtario.bluetooth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.BluetoothService;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Constants;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

public class BluetoothActivty extends BaseActivity {
    /**
     * Static, so the name of the last connected device, set by the handler, is readable from other
     * classes and outlives any single activity instance.
     */
    public static String mConnectedDeviceName = "";
    protected BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static and shared by every instance of this class and its subclasses. It is created once in
     * onStart or replaced on REQUEST_ENABLE_BT, and it keeps the handler of whichever activity
     * created it.
     */
    protected static BluetoothService mService;

    /**
     * Counter that gates the not-connected toast in the handler: states 1 and 0 show that toast
     * only while it is above 0, and each such toast increments it.
     */
    private int initCount=0;
    @SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE: // 连接状态变化
                    // States 3 and 2 map to the connected and connecting toasts, and states 1 and
                    // 0 map to the not-connected toast; any other value shows nothing.
                    switch (msg.arg1) {
                        case 3:// 已连接
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.title_connected_to), true);
                            break;
                        case 2: // 连接中
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.title_connecting), true);
                            break;
                        case 1: //未连接且初始化次数大于0时提示未连接
                        case 0:
                            if (initCount > 0) {
                                initCount++;
                                Utils.makeEventToast(getApplicationContext(),getString(R.string.title_not_connected),true);
                            }
                            break;
                    }
                    break;
                case Constants.MESSAGE_READ: // 读取数据
                    byte[] readBuf = (byte[]) msg.obj;
                    break;
                case Constants.MESSAGE_WRITE: // 写入数据
                    break;
                case Constants.MESSAGE_DEVICE_NAME: // 已连接设备名
                    // The name is read from the "device_name" key of the message bundle, so a
                    // message without that key stores null here.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "连接到" + mConnectedDeviceName, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case Constants.MESSAGE_TOAST: // 提示信息
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is null when the device has no Bluetooth hardware; the activity then stays
        // open with only a toast.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查手机蓝牙设备
        if (mBluetoothAdapter == null) {

            Utils.makeEventToast(getApplicationContext(),getString(R.string.blue_no_use),true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If Bluetooth is off at this point, mService stays null and the menu actions report
        // set_bluetooth_service instead of opening the device list.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mService == null)
                mService = new BluetoothService(this, mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mService != null) {
            // 服务处于空闲状态时重新启动
            if (mService.getState() == 0) {
                mService.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bluetooth_menu3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // Only the print item is handled here; any other id returns false so the framework keeps
        // processing it.
        switch (item.getItemId()) {
            case R.id.print:
                if (mService==null){
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
                    return true;
                }
                intent = new Intent(this, BluetoothDeviceListActivity.class);
                // The value of this extra is the key under which the list activity saves and
                // returns the chosen address, so it must match the key read back in
                // onActivityResult.
                intent.putExtra("device_name", "device_address_print");
                startActivityForResult(intent, Constants.REQUEST_CONNECT_DEVICE);
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_CONNECT_DEVICE:
                if (mService==null){
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
                    return;
                }
                //如果选择了蓝牙设备列表中的若干设备中某个具体设备，则开始进行初始化连接
                if (resultCode == Activity.RESULT_OK) {
                    // The address is read under the same key that was passed as "device_name" when
                    // the list was launched.
                    String address = data.getExtras().getString("device_address_print");
                    if (address==null){
                        return;
                    }
                    // Scanning on a HuaWeiZBK scan device is closed before the service is
                    // restarted and the printer is connected.
                    if (MyApplication.getScanDeivice() instanceof HuaWeiZBK){
                        MyApplication.getScanDeivice().closeScan();
                    }
                    
                    // start() runs before connect() so that the service threads are reset before
                    // the new connection attempt.
                    mService.start(); //重启服务的各线程
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mService.connect(device); //进行连接设置 
                    
                }
                break;
            case Constants.REQUEST_ENABLE_BT: //此处表明，在去设置蓝牙的页面后，成功打开蓝牙，则设置服务
                if (resultCode == Activity.RESULT_OK) {
                    // Replaces any existing service with a new one bound to this activity's
                    // handler.
                    mService = new BluetoothService(this, mHandler);
                } else {// 如果没有打开蓝牙，则关闭页面
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case Constants.REQUEST_CONNECT_SCAN_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString("device_address_scan");
                    if (address == null) {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.blue_address_empty), true);
                        return;
                    }

                    if(mService != null) {
                        // A service in state 3 is stopped before the scanner is switched to the
                        // newly chosen address.
                        if (mService.getState() == 3) {
                            mService.stop();
                        }
                    }

                    if (MyApplication.getScanDeivice() != null) {
                        if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                            // Calling closeScan, setDeviceName and then openScan, in that order,
                            // reopens the scanner against the new address.
                            HuaWeiZBK huaWeiZBK = (HuaWeiZBK) MyApplication.getScanDeivice();
                            MyApplication.getScanDeivice().closeScan();
                            huaWeiZBK.setDeviceName(address);
                            MyApplication.getScanDeivice().openScan();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // mService is static and is not cleared here; only a connection in state 3 is stopped, and
        // later instances reuse the same service.
        if(mService != null) {
            if (mService.getState() == 3) {
                mService.stop();
            }
        }
    }
}
