/*
 * Lists paired and newly discovered Bluetooth devices and returns the one the user taps. The
 * caller passes a key in the "device_name" extra. On a tap, the device address is saved in the
 * "passwordFile" preferences under that key and returned as a result extra under the same key,
 * along with a "code" of 1 for the print key or 2 for the scan key. A broadcast receiver
 * registered in intiView adds discovery results to the list. When discovery finishes, the receiver
 * hides the progress dialog and, if the list is empty, shows the rescan controls. onDestroy
 * cancels discovery and unregisters the receiver.
 */
package com.valtario.bluetooth.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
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
import java.util.Set;

public class BluetoothDeviceListActivity extends Activity implements View.OnClickListener {

	// 声明ArrayAdapter
	private ArrayAdapter<String> deviceAdapter;
	/**
	 * Key supplied by the caller, used both as the preference key and as the name of the result
	 * extra.
	 */
	private String deviceName;
	private ProgressUtils mProgressUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait orientation is locked on every API level except Android 8.0 (O).
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		intiView();
	}

	private BluetoothAdapter mBtAdapter;

	private void intiView() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();//获取默认的本地蓝牙适配器

		// Returning here skips receiver registration, so the unregisterReceiver call in onDestroy
		// throws and the exception is caught there.
		if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.bt_not_enabled_leaving), true);
			finish();
			return;
		}

		deviceName = getIntent().getStringExtra("device_name");

		findViewById(R.id.scan_btn).setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.select_devices));
		// 创建设备列表适配器
		ArrayList<String> deviceNames = new ArrayList<String>();
		deviceAdapter = new ArrayAdapter<String>(this, R.layout.product_filter_value_activity, deviceNames);

		// 设备列表
		ListView myListView = (ListView) findViewById(R.id.listview);
		myListView.setAdapter(deviceAdapter);


		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered twice with separate filters; the single
		// unregisterReceiver call in onDestroy removes both registrations.
		this.registerReceiver(mReceiver, filter);

		IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter2);

		//得到本地蓝牙适配器已配对的设备
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// 将得到的本地蓝牙设备的名称和址放到列表适配器中
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Each row is "name\naddress"; the click handler relies on the address being the
				// last 17 characters of the row.
				deviceAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}

		// 开始扫描点对点蓝牙设备
		if(mProgressUtils == null){
			mProgressUtils = new ProgressUtils(BluetoothDeviceListActivity.this);
		}
		mProgressUtils.show();
		// Paired devices are already listed before discovery starts, and discovery then appends
		// unbonded devices as they are found.
		doDiscovery();

		//点击列表项选择设备
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 停止设备扫描
				mBtAdapter.cancelDiscovery();

				String currentDevice = ((TextView) view).getText()
						.toString();
				//获得设备序号，即address
				String deviceAddr = currentDevice.substring(
						currentDevice.length() - 17);

				//passwordFile 自定义的一个配置文件名字
				SharedPreferences.Editor editor = getSharedPreferences("passwordFile",
						Activity.MODE_PRIVATE).edit();
				// commit() writes synchronously, so the address is stored before the result
				// reaches the caller.
				editor.putString(deviceName, deviceAddr).commit();

				Intent intent = new Intent();
				//将选中的设备信息回传Activity
				intent.putExtra(deviceName, deviceAddr);
				//1为打印 传递 type
				if (deviceName.equals("device_address_print")) {
					intent.putExtra("code",1);
				}
				//2为扫码枪 传递 type
				else if (deviceName.equals("device_address_scan")) {
					intent.putExtra("code",2);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();

			}

		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_btn_back:
				finish();
				break;
			case R.id.scan_btn:
				// 开始扫描点对点蓝牙设备
				if(mProgressUtils == null){ //以防万一
					mProgressUtils = new ProgressUtils(BluetoothDeviceListActivity.this);
				}
				mProgressUtils.show();
				// Hides the empty-list message and the rescan button while a new scan runs; the
				// receiver shows them again if the scan ends with an empty list.
				findViewById(R.id.info).setVisibility(View.GONE);
				findViewById(R.id.scan_btn).setVisibility(View.GONE);
				doDiscovery();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止设备扫描
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void doDiscovery() {
		// Cancelling a discovery that is already running means each call starts a fresh scan.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		// 开始扫描设备
		mBtAdapter.startDiscovery();
	}

	// 创建BroadcastReceiver。
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 获取到蓝牙设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 判断如果设备没有配对，则显示，配对了的话前面已经显示了
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					deviceAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// 扫描完成，关闭ProgressBar
				if(mProgressUtils != null) {
					mProgressUtils.cancel();
				}
				// The rescan controls appear only when neither paired nor discovered devices were
				// listed.
				if(deviceAdapter == null ||deviceAdapter.getCount() == 0 ) {
					findViewById(R.id.info).setVisibility(View.VISIBLE);
					findViewById(R.id.scan_btn).setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
