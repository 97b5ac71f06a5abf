/*
 * Serializable record of one serial number on an outbound line, with the line number and a back
 * link to its OutboundOrderPart.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 出库单商品的序列号
 */
public class OutboundOrderSn implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sn;
	private String orderPartNo;
	/**
	 * Only the implicit no-argument constructor exists, so sn is set through setSn, unlike
	 * InboundOrderSn.
	 */
	private OutboundOrderPart parentObj;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getOrderPartNo() {
		return orderPartNo;
	}

	public void setOrderPartNo(String orderPartNo) {
		this.orderPartNo = orderPartNo;
	}

	public OutboundOrderPart getParentObj() {
		return parentObj;
	}

	public void setParentObj(OutboundOrderPart parentObj) {
		this.parentObj = parentObj;
	}
}
