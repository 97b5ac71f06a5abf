/*
 * Holds one product line of a stock receipt: the goods, the quantity received, a remark, and the
 * serial numbers. Both getters that return objects substitute empty defaults instead of null.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 入库清单的产品明细
 */
public class ReceivePart implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	//货品
	private Goods goods;
	//入库数量
	private BigDecimal qtyReceive;
	private String remark;
	//序列号列表
	private ArrayList<String> snList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * When goods is null, a new Goods is built on every call and is never stored, so any edit made
	 * to that returned object is lost.
	 */
	public Goods getGoods() {
		return goods == null ? new Goods() : goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public BigDecimal getQtyReceive() {
		return qtyReceive;
	}

	public void setQtyReceive(BigDecimal qtyReceive) {
		this.qtyReceive = qtyReceive;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Same null fallback: a fresh empty list that is not stored, so adding to it while the field
	 * is null has no effect on this part.
	 */
	public List<String> getSnList() {
		return snList == null ? new ArrayList<String>() : snList;
	}

	/**
	 * Accepts only ArrayList even though the getter returns List, so callers holding another List
	 * type must copy it first.
	 */
	public void setSnList(ArrayList<String> snList) {
		this.snList = snList;
	}
}
