package com.valtario.bluetooth.service;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫码设备接口: MyApplication.getScanDeivice() 按机型选择实现, 扫码页面通过它打开、触发和关闭扫描.
 */
public interface ScanFactoryImp {

    void setDeviceName(String deviceName);

    void setOutScanMode(int mode);

    void setActivity(Activity mActivity);

    /**
     * 扫描结果: what 0 为扫描失败, what 1 的 obj 为条码.
     */
    void setHandler(Handler resultHandler);

    void openScan();

    void closeScan();

    void stopScan();

    void scan();

    void initScan();
}
