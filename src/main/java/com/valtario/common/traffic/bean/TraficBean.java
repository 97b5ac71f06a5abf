/*
 * Maps one row of the traficBean table. TraficDao fills it, and TraficUtil updates it with the
 * running counts. Every count is in KB.
 */
package com.valtario.common.traffic.bean;

/**
 * traficBean 表的一行：一个应用（uid）的流量计数（KB）。curRecord 为最近读到的系统计数，offset 为本次开机
 * 开始统计时的系统计数（关机后为 0），wifi 与 mobile 为累计值；表中 lastShutDown 列由关机广播写入。
 */
public class TraficBean {
	/**
	 * The table's autoincrement primary key; TraficUtil uses it in the WHERE clause of the update.
	 */
	private int id;
	private int uid;
	private String packName;
	/**
	 * Compared with the next reading: a smaller new reading is treated as a counter reset.
	 */
	private long curRecord;
	/**
	 * Written once, when the row is created, to the reading at that moment.
	 */
	private long offset;
	private long wifi;
	private long mobile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public long getCurRecord() {
		return curRecord;
	}

	public void setCurRecord(long curRecord) {
		this.curRecord = curRecord;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getWifi() {
		return wifi;
	}

	public void setWifi(long wifi) {
		this.wifi = wifi;
	}

	public long getMobile() {
		return mobile;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}
}
