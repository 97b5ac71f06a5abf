/*
 * Tracks each app's network use in KB by reading the per-uid byte counters from TrafficStats.
 * getTraficInfo loads the stored rows, reads every app that holds the INTERNET permission, and
 * credits the increase since the last reading to wifi or mobile, depending on the network active
 * at that moment. It writes each row back through TraficDao and returns a per-package summary. A
 * shutdown marker in SPUtils that differs from the one last seen means the counters restarted from
 * zero, so on that call the whole current reading counts as new. limit and LatestDate are static
 * fields that any caller can set.
 */
package com.valtario.common.traffic.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;

import com.valtario.common.traffic.bean.TraficBean;
import com.valtario.common.traffic.bean.TraficResultBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 流量统计。limit 为用户设定的每月流量上限（M），LatestDate 为最近一次按日汇总的日期（yyyy-MM-dd）。
 * 各应用的流量取自 TrafficStats（按 uid，单位 KB），每次读取时把新增的量记到当前网络（wifi 或移动网络）上，
 * 累计值存在 traficBean 表中。
 */
public class TraficUtil {
	/**
	 * Stored here only; nothing in this class reads it.
	 */
	public static String limit;
	public static String LatestDate;
	private static final String KEY_SEEN_SHUTDOWN = "key_trafic_seen_shutdown";
	private static TraficUtil instance;

	/**
	 * Runs once, from getInstance, and only fills LatestDate when it is still null or empty.
	 */
	private TraficUtil(Context context) {
		// 第一次统计时从今天开始按日汇总
		if (LatestDate == null || LatestDate.equals("")) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String latest = preferences.getString("latest", "");
			// The first run has no saved date, so today is saved in yyyy-MM-dd format and later
			// runs read it back.
			if (latest.equals("")) {
				latest = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
				preferences.edit().putString("latest", latest).commit();
			}
			LatestDate = latest;
		}
	}

	/**
	 * Passes the application context to the constructor, so the cached instance does not hold an
	 * Activity.
	 */
	public static synchronized TraficUtil getInstance(Context context) {
		if (instance == null)
			instance = new TraficUtil(context.getApplicationContext());
		return instance;
	}

	public static void setLimit(String limit) {
		TraficUtil.limit = limit;
	}

	public static void setLatestDate(String latestDate) {
		TraficUtil.LatestDate = latestDate;
	}

	/**
	 * 有联网权限的应用各自累计的流量，按包名
	 */
	public synchronized Map<String, TraficResultBean> getTraficInfo(Context context) {
		TraficDao dao = TraficDao.getInstance(context);
		Map<Integer, TraficBean> records = new HashMap<Integer, TraficBean>();
		// Keyed by uid, so when two rows share a uid the last one read wins.
		for (TraficBean bean : dao.find()) {
			records.put(bean.getUid(), bean);
		}
		// 关机后系统计数从 0 重新开始
		SPUtils spUtils = SPUtils.getInstance(context);
		int shutdownTime = spUtils.getInt("key_mobile_shutdown_time", 0);
		// Compares the shutdown time recorded elsewhere with the one this method last handled. If
		// they differ, a reboot happened since the previous call.
		boolean restarted = shutdownTime != spUtils.getInt(KEY_SEEN_SHUTDOWN, 0);
		boolean wifiNow = isWifi(context);

		Map<String, TraficResultBean> result = new HashMap<String, TraficResultBean>();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			// Apps without INTERNET are skipped: they get no row and do not appear in the result.
			if (pm.checkPermission(Manifest.permission.INTERNET, app.packageName) != PackageManager.PERMISSION_GRANTED)
				continue;
			// TrafficStats returns -1 when unsupported, which positive clamps to 0. For example,
			// rx 3000 plus tx 2000 bytes gives 5000 / 1024 = 4 KB, since integer division drops
			// the remainder.
			long raw = (positive(TrafficStats.getUidRxBytes(app.uid)) + positive(TrafficStats.getUidTxBytes(app.uid))) / 1024;
			TraficBean bean = records.get(app.uid);
			// A first-seen uid only stores the current reading, so traffic from before that moment
			// is never counted.
			if (bean == null) {
				// 从现在开始统计
				bean = new TraficBean();
				bean.setUid(app.uid);
				bean.setPackName(app.packageName);
				bean.setCurRecord(raw);
				bean.setOffset(raw);
				dao.execSql("insert into traficBean (uid,packName,curRecord,offset,lastShutDown,wifi,mobile) values(?,?,?,?,0,0,0)",
						new Object[]{app.uid, app.packageName, raw, raw});
				records.put(app.uid, bean);
			} else {
				// For example, a stored 100 and a new 150 add 50. A reboot, or a new reading of 40
				// below the stored 100, adds the whole 40, because the counter restarted from
				// zero.
				long delta = (restarted || raw < bean.getCurRecord()) ? raw : raw - bean.getCurRecord();
				if (wifiNow) {
					bean.setWifi(bean.getWifi() + delta);
				} else {
					bean.setMobile(bean.getMobile() + delta);
				}
				// Saved so that the next call measures from this reading.
				bean.setCurRecord(raw);
				dao.execSql("update traficBean set curRecord=?,wifi=?,mobile=? where id=?",
						new Object[]{raw, bean.getWifi(), bean.getMobile(), bean.getId()});
			}
			TraficResultBean r = new TraficResultBean();
			r.setPackName(app.packageName);
			r.setAppsname(String.valueOf(pm.getApplicationLabel(app)));
			r.setDrawable(pm.getApplicationIcon(app));
			r.setWifi(bean.getWifi());
			r.setMobileNet(bean.getMobile());
			r.setCount(bean.getWifi() + bean.getMobile());
			result.put(app.packageName, r);
		}
		// Recorded only after the loop, so every app in this call is treated as restarted and
		// later calls go back to measuring differences.
		if (restarted)
			spUtils.putInt(KEY_SEEN_SHUTDOWN, shutdownTime);
		return result;
	}

	private static long positive(long value) {
		return value > 0 ? value : 0;
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
