/*
 * Holds one serial-number string returned by a document-line serial query.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 单据明细的序列号(入库、出库、收货、发货明细的序列号查询结果)
 */
public class ShipOrderSn implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sn;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
