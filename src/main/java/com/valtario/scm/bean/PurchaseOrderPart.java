/*
 * Holds one product line of a purchase order as a mutable, serializable bean. The line points back
 * to its owning PurchaseOrder, carries the Goods it orders, and tracks three quantities: ordered,
 * received so far, and received in the current receipt. It also records serial numbers and whether
 * the line was added while the order was being edited. Every accessor only reads or writes its
 * field, so nothing keeps the quantities consistent with each other.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 采购订单商品
 */
public class PurchaseOrderPart implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	// ID
	private String id;
	// 货品ID
	private String partRecordId;
	// 货品
	private Goods goods;
	// 单位
	private String unitId;
	// 单位名称
	private String unitName;
	// 单价
	private BigDecimal unitValue;
	// 订单数量
	private BigDecimal qtyPlan;
	// 已收货数量
	private BigDecimal qtyReceive;
	// 本次收货数量
	private BigDecimal thisReceiveQty;
	// 序列号列表
	private List<String> snList;
	// 备注
	private String remark;
	// 所属订单
	private PurchaseOrder parentObj;
	// 是否修改订单时新添加的商品（不是从服务器读出的）
	private Boolean isNewAdd;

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

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public BigDecimal getUnitValue() {
		return unitValue;
	}

	public void setUnitValue(BigDecimal unitValue) {
		this.unitValue = unitValue;
	}

	public BigDecimal getQtyPlan() {
		return qtyPlan;
	}

	public void setQtyPlan(BigDecimal qtyPlan) {
		this.qtyPlan = qtyPlan;
	}

	public BigDecimal getQtyReceive() {
		return qtyReceive;
	}

	public void setQtyReceive(BigDecimal qtyReceive) {
		this.qtyReceive = qtyReceive;
	}

	public BigDecimal getThisReceiveQty() {
		return thisReceiveQty;
	}

	public void setThisReceiveQty(BigDecimal thisReceiveQty) {
		this.thisReceiveQty = thisReceiveQty;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers that add serial numbers change this
	 * line directly; it is null until set.
	 */
	public List<String> getSnList() {
		return snList;
	}

	public void setSnList(List<String> snList) {
		this.snList = snList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The back reference is kept only as a plain field, so setting it does not add this line to
	 * the order's own part list.
	 */
	public PurchaseOrder getParentObj() {
		return parentObj;
	}

	public void setParentObj(PurchaseOrder parentObj) {
		this.parentObj = parentObj;
	}

	/**
	 * Boxed Boolean, so a line built without calling the setter returns null rather than false;
	 * compare with Boolean.TRUE.equals to avoid an unboxing NullPointerException.
	 */
	public Boolean getIsNewAdd() {
		return isNewAdd;
	}

	public void setIsNewAdd(Boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}
}
