/*
 * Serializable bean for one goods line of a transfer order, pairing the goods object with its
 * record id, the unit id with its display name, and the planned quantity; each field is set and
 * read only through plain accessors, and none is derived from another.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 调拨单商品
 */
public class TransferOrderPart implements Serializable {

	/**
	 * Fixed at 1; changing it makes instances serialized earlier fail to deserialize.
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
	// 调拨数量
	private BigDecimal qtyPlan;
	// 是否修改调拨单时新添加的商品（不是从服务器读出的）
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

	public BigDecimal getQtyPlan() {
		return qtyPlan;
	}

	public void setQtyPlan(BigDecimal qtyPlan) {
		this.qtyPlan = qtyPlan;
	}

	/**
	 * Returns the Boolean wrapper, which is null until set, so unboxing it in a condition would
	 * then throw.
	 */
	public Boolean getIsNewAdd() {
		return isNewAdd;
	}

	public void setIsNewAdd(Boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}
}
