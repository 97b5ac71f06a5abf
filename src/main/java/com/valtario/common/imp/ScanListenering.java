package com.valtario.common.imp;

import android.widget.TextView;

/**
 * 列表行的扫码/删除回调, 由扫码适配器调用.
 */
public interface ScanListenering {

    /**
     * 点击行内扫码(或打印)图标, snTV 为该行的条码输入框
     */
    void onScan(TextView snTV);

    /**
     * 删除第 position 行
     */
    void delSn_onClick(int position);
}
