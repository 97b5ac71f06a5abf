/*
 * Connects the app to a Bluetooth device for printing, and lets the user pick a scanner address
 * for a HuaWeiZBK scan device. onCreate looks up the default adapter. onStart creates the
 * BluetoothService once Bluetooth is on, and onResume starts it while its state is 0. The print
 * menu item opens BluetoothDeviceListActivity, and the chosen address comes back through
 * onActivityResult to the service's connect. The service reports back through mHandler, which
 * turns state and message codes into toasts. The service field is static, so every instance of
 * this activity shares one service.
 */
package com.valtario.bluetooth.service;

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
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

public class BluetoothActivty extends BaseActivity{
	protected BluetoothAdapter mBluetoothAdapter = null;
	private String mConnectedDeviceName = "";
	/**
	 * Static, so it outlives a single activity instance. onStart builds it only while it is still
	 * null, and onDestroy stops it only in state 3.
	 */
	protected static BluetoothService mService = null;

	private int initCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Utils.makeEventToast( getApplicationContext(),getString(R.string.blue_no_use), true);
		}

	}


	@Override
	public void onStart() {
		super.onStart();
		// Only set up the service when Bluetooth is available and switched on
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mService == null){
			mService = new BluetoothService(this, mHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			// Starts the service only while its state is 0; any other state is left as it is.
			if (mService.getState() == 0)
				mService.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bluetooth_menu3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent serverIntent = null;
		switch (item.getItemId()) {

			case R.id.print:
				if (BluetoothActivty. mService == null) {
					Utils.makeEventToast(this.getApplicationContext(),getString(R.string.set_bluetooth_service), true);
					return true;
				}
				serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
				// The extra value is the key under which the list activity saves and returns the
				// picked address. onActivityResult reads "device_address_print" back for request
				// code 1.
				serverIntent.putExtra("device_name", "device_address_print");
				startActivityForResult(serverIntent, 1);
				return true;

		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (this.mService == null) {
					Utils.makeEventToast(this.getApplicationContext(),getString(R.string.set_bluetooth_service), true);
					return;
				}
 				if (resultCode == Activity.RESULT_OK) {
					String address = data.getExtras().getString("device_address_print");
					if (address != null) {
						// A HuaWeiZBK scanner is closed before the printer connection is made.
						if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
							MyApplication.getScanDeivice().closeScan();
						}
						mService.start();
						// 获取BluetoothDevice对象
						BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
						// 连接到设备
						mService.connect(device);
					}
				}
				break;
			// Request 2 follows the prompt to switch Bluetooth on. Success creates the service;
			// any other result shows a toast and closes the activity.
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					// 蓝牙已经开启
					mService = new BluetoothService(this, mHandler);
				} else {
					Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			// Request 4 carries a scanner address under "device_address_scan". A service in state
			// 3 is stopped first. A HuaWeiZBK scanner is then closed, given the new address and
			// reopened, in that order.
			case 4:
				if (resultCode == Activity.RESULT_OK) {
					String address = data.getExtras().getString("device_address_scan");
					if (address == null) {
						Utils.makeEventToast(this.getApplicationContext(),getString(R.string.blue_address_empty), true);
						return;
					}
					if (this.mService != null && mService.getState() == 3) {
						mService.stop();
					}
					if (MyApplication.getScanDeivice() != null && MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
						HuaWeiZBK huaWeiZBK=(HuaWeiZBK) MyApplication.getScanDeivice();
						MyApplication.getScanDeivice().closeScan();
						huaWeiZBK.setDeviceName(address);
						MyApplication.getScanDeivice().openScan();
					}
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth service
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (mService != null && mService.getState() == 3){
			mService.stop();
		}
	}

	// Handles state changes and messages reported by BluetoothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 reports a service state in arg1. what 4 carries the connected device name
			// under "device_name", and what 5 carries message text under "toast".
			switch (msg.what) {
				case 1:
					switch (msg.arg1) {
						case 3:
							Utils.makeEventToast(BluetoothActivty.this.getApplicationContext(),getString(R.string.title_connected_to), true);
							break;
						case 2:
							Utils.makeEventToast(BluetoothActivty.this.getApplicationContext(),getString(R.string.title_connecting), true);
							break;
						case 1:
						case 0:
							if (initCount >0){
								initCount++;
								Utils.makeEventToast(BluetoothActivty.this.getApplicationContext(),getString(R.string.title_not_connected), true);
							}
							break;
					}
					break;
				case 2:
					byte[] writeBuf = (byte[]) msg.obj;
					break;
				case 4:
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString("device_name");
					Toast.makeText(BluetoothActivty.this.getApplicationContext(), "连接到" + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(BluetoothActivty.this.getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

}
