/*
 * Groups one report's extra content: six photo and description string pairs, who filled it in and
 * when, a location given as longitude, latitude and address text, two device identifier strings
 * and a remark. All values are plain fields with matching accessors; nothing ties a photo to its
 * description except the shared number in their names.
 */
package com.valtario.common.bean;

import java.util.Date;

/**
 * Http上报其它信息
 */
public class OtherReport {
	/**
	 * Photo slots are strings whose format is not fixed by this class; an unused slot is simply
	 * null.
	 */
	private String photo1;//图片1
	private String desc1;//描述1
	private String photo2;//图片2
	private String desc2;//描述2
	private String photo3;//图片3
	private String desc3;//描述3
	private String photo4;//图片4
	private String desc4;//描述4
	private String photo5;//图片5
	private String desc5;//描述5
	private String photo6;//图片6
	private String desc6;//描述6
	private String collectEmp;//实时填写人
	private Date collectTime;//实时填写时间
	/**
	 * Coordinates are kept as text, so numeric use needs parsing, and
	 * Double.parseDouble(longitude) throws NullPointerException on null and NumberFormatException
	 * on non-numeric text.
	 */
	private String longitude;//经度
	private String latitude;//纬度
	private String address;//地址
	private String esn;//客户端IESN号
	private String imsi;//客户端IMSI号
	private String remark;//备注

	public String getPhoto1() {
		return photo1;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getPhoto2() {
		return photo2;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getPhoto3() {
		return photo3;
	}

	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

	public String getPhoto4() {
		return photo4;
	}

	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}

	public String getDesc4() {
		return desc4;
	}

	public void setDesc4(String desc4) {
		this.desc4 = desc4;
	}

	public String getPhoto5() {
		return photo5;
	}

	public void setPhoto5(String photo5) {
		this.photo5 = photo5;
	}

	public String getDesc5() {
		return desc5;
	}

	public void setDesc5(String desc5) {
		this.desc5 = desc5;
	}

	public String getPhoto6() {
		return photo6;
	}

	public void setPhoto6(String photo6) {
		this.photo6 = photo6;
	}

	public String getDesc6() {
		return desc6;
	}

	public void setDesc6(String desc6) {
		this.desc6 = desc6;
	}

	public String getCollectEmp() {
		return collectEmp;
	}

	public void setCollectEmp(String collectEmp) {
		this.collectEmp = collectEmp;
	}

	public Date getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(Date collectTime) {
		this.collectTime = collectTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEsn() {
		return esn;
	}

	public void setEsn(String esn) {
		this.esn = esn;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
