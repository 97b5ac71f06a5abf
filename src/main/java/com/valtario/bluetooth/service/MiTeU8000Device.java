package com.valtario.bluetooth.service;

/**
 * 米特 U8000 / PL-40L 设备: 扫描头以广播 Constants.MITE_SCAN_ACTION (scan.rcv.message)
 * 和 Constants.MITE_SCAN_AJZS (com.scanner.broadcast) 发出条码, 由扫码页面接收.
 */
public class MiTeU8000Device extends BroadcastReceiverDevice {
}
