/*
 * Holds one app's traffic summary for display: package, label, icon, wifi KB, mobile KB and the
 * total. TraficUtil fills count as wifi plus mobile, but this class does not enforce that sum.
 */
package com.valtario.common.traffic.bean;

import android.graphics.drawable.Drawable;

/**
 * 一个应用累计的流量（KB）：wifi、移动网络及两者之和，以及应用名称和图标
 */
public class TraficResultBean {
	private String packName;
	private String appsname;
	private Drawable drawable;
	private long wifi;
	private long mobileNet;
	/**
	 * Stored as given, so a caller that changes wifi or mobileNet must also update count.
	 */
	private long count;

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getAppsname() {
		return appsname;
	}

	public void setAppsname(String appsname) {
		this.appsname = appsname;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public long getWifi() {
		return wifi;
	}

	public void setWifi(long wifi) {
		this.wifi = wifi;
	}

	public long getMobileNet() {
		return mobileNet;
	}

	public void setMobileNet(long mobileNet) {
		this.mobileNet = mobileNet;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
