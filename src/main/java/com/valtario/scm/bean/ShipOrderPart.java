/*
 * Holds one product line of a shipment record: goods, quantity shipped and a remark.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 出库记录的产品明细
 */
public class ShipOrderPart implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	//货品
	private Goods goods;
	//出库数量
	private BigDecimal qtyOut;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * When goods is null, a new unstored Goods is returned on each call, so edits to it are
	 * discarded and callers never see null.
	 */
	public Goods getGoods() {
		return goods == null ? new Goods() : goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public BigDecimal getQtyOut() {
		return qtyOut;
	}

	public void setQtyOut(BigDecimal qtyOut) {
		this.qtyOut = qtyOut;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
