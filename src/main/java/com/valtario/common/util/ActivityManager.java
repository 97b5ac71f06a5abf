/*
 * Keeps a static name-to-Activity map. Adding under an existing name replaces the earlier entry,
 * and an entry stays until removeActivity drops it.
 */
package com.valtario.common.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字登记的 Activity，供其它界面给它设置结果或关闭它
 */
public class ActivityManager {
	private static final Map<String, Activity> activities = new HashMap<String, Activity>();

	public static void addActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	public static Activity getActivity(String name) {
		return activities.get(name);
	}

	public static void removeActivity(String name) {
		activities.remove(name);
	}
}
