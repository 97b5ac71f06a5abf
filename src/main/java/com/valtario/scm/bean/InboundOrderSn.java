/*
 * Serializable record of one serial number on an inbound line, with the inbound order number and a
 * link back to its InboundOrderPart.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 入库单商品的序列号
 */
public class InboundOrderSn implements Serializable {

	private static final long serialVersionUID = 1L;
	// 序列号
	private String sn;
	// 入库单号
	private String orderNo;
	// 所属入库单商品
	private InboundOrderPart parentObj;

	public InboundOrderSn() {
	}

	/**
	 * Sets only the serial number; orderNo and parentObj stay null until set.
	 */
	public InboundOrderSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public InboundOrderPart getParentObj() {
		return parentObj;
	}

	public void setParentObj(InboundOrderPart parentObj) {
		this.parentObj = parentObj;
	}
}
