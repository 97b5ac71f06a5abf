/*
 * Holds a vendor's id, name, contact person, address and phone number as strings. Each getter
 * returns exactly what its setter stored, with no validation or formatting, and an unset field is
 * null.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 供应商
 */
public class Vendor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String vendorName;
	private String linkman;
	private String addrLine;
	private String telNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getAddrLine() {
		return addrLine;
	}

	public void setAddrLine(String addrLine) {
		this.addrLine = addrLine;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}
}
