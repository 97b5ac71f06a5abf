/*
 * Wraps one serial number of a sales order line, settable either through the constructor or
 * through setSn.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 销售订单商品的序列号
 */
public class SalesOrderSn implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sn;

	public SalesOrderSn() {
	}

	public SalesOrderSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
