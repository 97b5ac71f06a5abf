/*
 * Carries inbound lines together with an address and a latitude and longitude; all four values are
 * set once in the constructor and have getters only.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 带位置的入库确认：入库商品及确认时所在的地址和经纬度
 */
public class InboundOrderLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	// 入库商品
	private List<InboundOrderPart> inboundOrderParts;
	// 地址
	private String address;
	// 纬度
	private double latitude;
	// 经度
	private double longitude;

	public InboundOrderLocation(List<InboundOrderPart> inboundOrderParts, String address, double latitude, double longitude) {
		// The list is stored by reference, so later changes to the caller's list show through
		// here.
		this.inboundOrderParts = inboundOrderParts;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public List<InboundOrderPart> getInboundOrderParts() {
		return inboundOrderParts;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
