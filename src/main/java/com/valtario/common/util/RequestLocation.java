package com.valtario.common.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps one shared location client; each getLocation call registers its listener in place of the
 * previous one, reapplies the options and asks for a fix.
 */
public class RequestLocation {
    public static String TAG =RequestLocation.class.getSimpleName();
    private static LocationClient mLocClient;
    private static BDLocationListener mListener;

    public static void getLocation(BDLocationListener bdLocationListener, Context context) {
        // The client is built once from the application context and reused afterwards.
        if (mLocClient == null) {
            mLocClient = new LocationClient(context.getApplicationContext());
        }
        if (mListener != null) {
            mLocClient.unRegisterLocationListener(mListener);
        }
        mListener = bdLocationListener;
        mLocClient.registerLocationListener(bdLocationListener);
        // The options are set after the client exists, because setLocationOption only logs when
        // the client is null.
        setLocationOption();
        mLocClient.start();
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.requestLocation();
        }

    }

    public static void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.disableCache(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");// 设置定位结果类型
        option.setAddrType("all");
        option.setPriority(1);
        // Scan span is in milliseconds, so fixes repeat every 500 ms after start.
        option.setScanSpan(500);
        if (mLocClient != null) {
            mLocClient.setLocOption(option);
        } else {
            Log.d(TAG, "mLocClient is null");
        }
    }

}
