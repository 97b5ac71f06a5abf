/*
 * Connects a printer chosen from the device list through PrinterInstance and reports progress to
 * the Handler. chooseDevice() either asks the user to turn Bluetooth on or opens
 * BluetoothDeviceListNewActivity, both through the Activity passed in as mContext. The caller then
 * passes the list's result Intent to open(). The chosen name and address are written to static
 * fields of BluetoothPrintActivty before connecting and reset to empty strings when
 * openConnection() fails.
 */
package com.valtario.bluetooth.sp200;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

/**
 * 蓝牙打印机的连接：选择设备、连接、断开。连接结果发给handler：104 连接中，101 已连接，102 连接失败
 */
public class BluetoothOperation implements IPrinterOpertion {
	private Context mContext;
	private Handler mHandler;
	private PrinterInstance mPrinter;

	public BluetoothOperation(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 连接设备列表选中的打印机，记住它的名称和地址（连接失败时清除）
	 */
	@Override
	public void open(Intent data) {
		String address = data.getStringExtra(BluetoothDeviceListNewActivity.EXTRA_DEVICE_ADDRESS);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress rejects null and malformed strings, so a result without the extra
		// ends here with 102 and no printer is created.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			mHandler.obtainMessage(102).sendToTarget();
			return;
		}
		mHandler.obtainMessage(104).sendToTarget();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		BluetoothPrintActivty.mConnectedDeviceName = device.getName() == null ? "" : device.getName();
		BluetoothPrintActivty.mConnectedDeviceAddress = address;
		mPrinter = new PrinterInstance(mContext, device, mHandler);
		if (!mPrinter.openConnection()) {
			BluetoothPrintActivty.mConnectedDeviceName = "";
			BluetoothPrintActivty.mConnectedDeviceAddress = "";
		}
	}

	@Override
	public void close() {
		if (mPrinter != null) {
			mPrinter.closeConnection();
			mPrinter = null;
		}
	}

	@Override
	public PrinterInstance getPrinter() {
		// Null until open() reaches PrinterInstance creation, and again after close().
		return mPrinter;
	}

	/**
	 * 蓝牙未打开时请求打开（ENABLE_BT），否则打开设备列表选择打印机（CONNECT_DEVICE）
	 */
	@Override
	public void chooseDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Utils.makeEventToast(mContext, mContext.getString(R.string.blue_no_use), true);
			return;
		}
		// mContext is cast to Activity here and below, so chooseDevice() needs an Activity
		// context; results arrive in its onActivityResult under ENABLE_BT or CONNECT_DEVICE.
		if (!adapter.isEnabled()) {
			((Activity) mContext).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BluetoothPrintActivty.ENABLE_BT);
			return;
		}
		Intent intent = new Intent(mContext, BluetoothDeviceListNewActivity.class);
		intent.putExtra("device_name", BluetoothDeviceListNewActivity.EXTRA_DEVICE_ADDRESS);
		((Activity) mContext).startActivityForResult(intent, BluetoothPrintActivty.CONNECT_DEVICE);
	}
}
