/*
 * Serializable line of an other-outbound order: goods, unit, unit price, planned quantity and a
 * flag marking lines added but not yet saved to the order.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 其他出库单明细
 */
public class OtherShipPart implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String partRecId; //货品ID
	private Goods goods;
	/**
	 * Line-level unit, set separately from the unit fields on Goods.
	 */
	private String unitId; //单位
	private String unitName;
	private BigDecimal unitPrice; //单价
	/**
	 * There is no null-to-zero default here, unlike InboundOrderPart, so multiplying price by
	 * quantity needs a null check on both.
	 */
	private BigDecimal qtyPlan; //数量
	/**
	 * Boxed Boolean, so null is possible; unboxing it in a condition throws NullPointerException.
	 */
	private Boolean isNewAdd; //是否刚添加，未保存到单据

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartRecId() {
		return partRecId;
	}

	public void setPartRecId(String partRecId) {
		this.partRecId = partRecId;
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

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getQtyPlan() {
		return qtyPlan;
	}

	public void setQtyPlan(BigDecimal qtyPlan) {
		this.qtyPlan = qtyPlan;
	}

	public Boolean getIsNewAdd() {
		return isNewAdd;
	}

	public void setIsNewAdd(Boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}
}
