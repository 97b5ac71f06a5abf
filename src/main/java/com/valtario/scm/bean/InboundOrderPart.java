/*
 * Serializable inbound order line holding the goods, its planned, already-received and
 * current-receipt quantities, serial-number data, a remark and a parentObj link back to its
 * InboundOrder. The two quantity getters turn null into zero, while thisReceiveQty stays null
 * until set, so callers can tell an amount that was never entered from zero.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 入库单商品
 */
public class InboundOrderPart implements Serializable {

	private static final long serialVersionUID = 1L;
	// ID
	private String id;
	// 货品ID
	private String partRecordId;
	// 货品
	private Goods goods;
	// 计划数量
	private BigDecimal qtyPlan;
	// 已入库数量
	private BigDecimal qtyReceive;
	// 本次入库数量
	private BigDecimal thisReceiveQty;
	// 序列号管理标记
	private String enableSn;
	// 序列号列表
	private List<String> snList;
	// 序列号记录
	private List<InboundOrderSn> inboundOrderSns;
	// 备注
	private String remark;
	// 所属入库单
	private InboundOrder parentObj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartRecordId() {
		return partRecordId;
	}

	public void setPartRecordId(String partRecordId) {
		this.partRecordId = partRecordId;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	/**
	 * Null reads as zero, as does qtyReceive, so plan minus received works on unset lines.
	 */
	public BigDecimal getQtyPlan() {
		// Plan 10 with qtyReceive unset gives 10 minus 0, so 10 are still to receive; the stored
		// field itself stays null.
		return qtyPlan == null ? BigDecimal.ZERO : qtyPlan;
	}

	public void setQtyPlan(BigDecimal qtyPlan) {
		this.qtyPlan = qtyPlan;
	}

	public BigDecimal getQtyReceive() {
		return qtyReceive == null ? BigDecimal.ZERO : qtyReceive;
	}

	public void setQtyReceive(BigDecimal qtyReceive) {
		this.qtyReceive = qtyReceive;
	}

	/**
	 * Returns null while nothing has been entered for this receipt.
	 */
	public BigDecimal getThisReceiveQty() {
		return thisReceiveQty;
	}

	public void setThisReceiveQty(BigDecimal thisReceiveQty) {
		this.thisReceiveQty = thisReceiveQty;
	}

	/**
	 * This line's own serial-number flag, separate from the one on its Goods; nothing here copies
	 * one to the other.
	 */
	public String getEnableSn() {
		return enableSn;
	}

	public void setEnableSn(String enableSn) {
		this.enableSn = enableSn;
	}

	/**
	 * Serial numbers are held two ways, as plain strings here and as InboundOrderSn records below,
	 * and the class does not keep the two in step.
	 */
	public List<String> getSnList() {
		return snList;
	}

	public void setSnList(List<String> snList) {
		this.snList = snList;
	}

	public List<InboundOrderSn> getInboundOrderSns() {
		return inboundOrderSns;
	}

	public void setInboundOrderSns(List<InboundOrderSn> inboundOrderSns) {
		this.inboundOrderSns = inboundOrderSns;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public InboundOrder getParentObj() {
		return parentObj;
	}

	public void setParentObj(InboundOrder parentObj) {
		this.parentObj = parentObj;
	}
}
