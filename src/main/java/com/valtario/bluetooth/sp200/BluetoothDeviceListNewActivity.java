package com.valtario.bluetooth.sp200;

import com.valtario.bluetooth.ui.BluetoothDeviceListActivity;

/**
 * 选择蓝牙打印机：设备列表把所选地址以 EXTRA_DEVICE_ADDRESS 回传（启动时 "device_name" 传 EXTRA_DEVICE_ADDRESS）
 */
public class BluetoothDeviceListNewActivity extends BluetoothDeviceListActivity {
	/** 打印机地址，与设备列表保存和回传打印机地址的键相同 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address_print";
	/** 是否重新配对 */
	public static final String EXTRA_RE_PAIR = "re_pair";
}
