package com.valtario.bluetooth.service;

import android.app.Activity;
import android.os.Handler;

/**
 * 广播扫码设备: 扫描头自己触发扫描, 并把条码以广播发出
 * (scan.rcv.message 的 barocode/length, com.scanner.broadcast 的 data,
 * android.intent.action.SCANRESULT 的 value). 扫码页面在 onResume 中自己注册这些广播,
 * 所以设备这边无需打开、触发或关闭, 也不另行接收, 以免同一条码被处理两次.
 */
public class BroadcastReceiverDevice implements ScanFactoryImp {

    @Override
    public void setDeviceName(String deviceName) {

    }

    @Override
    public void setOutScanMode(int mode) {

    }

    @Override
    public void setActivity(Activity mActivity) {

    }

    @Override
    public void setHandler(Handler resultHandler) {

    }

    @Override
    public void openScan() {

    }

    @Override
    public void closeScan() {

    }

    @Override
    public void stopScan() {

    }

    @Override
    public void scan() {

    }

    @Override
    public void initScan() {

    }
}
