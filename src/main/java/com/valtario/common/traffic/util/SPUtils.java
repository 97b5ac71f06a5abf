/*
 * Wraps one private SharedPreferences file, trafic_config, as a process-wide singleton for integer
 * settings.
 */
package com.valtario.common.traffic.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 流量统计用的配置（trafic_config）
 */
public class SPUtils {
	private static SPUtils instance;
	private final SharedPreferences sp;

	private SPUtils(Context context) {
		// Uses the application context, so the singleton does not keep an Activity alive.
		sp = context.getApplicationContext().getSharedPreferences("trafic_config", Context.MODE_PRIVATE);
	}

	public static synchronized SPUtils getInstance(Context context) {
		if (instance == null)
			instance = new SPUtils(context);
		return instance;
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit() writes synchronously before returning, so a value stored here is visible to the
		// next read.
		sp.edit().putInt(key, value).commit();
	}
}
