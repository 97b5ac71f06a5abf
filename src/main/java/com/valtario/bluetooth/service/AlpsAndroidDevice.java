package com.valtario.bluetooth.service;

/**
 * Alps-Android 设备 (Build.MODEL 为 "Android"): 扫描头以广播发出条码, 由扫码页面接收.
 */
public class AlpsAndroidDevice extends BroadcastReceiverDevice {
}
