/*
 * Holds one stock alert row for a goods item in a warehouse: total quantity, low and high limits,
 * daily safety stock, lead days, minimum order quantity, a comparison value, a difference and
 * warning text. Nothing in the class derives one value from another, so qtySave, difNumber and
 * warning hold only what a caller sets, and any comparison of qtysum against the limits happens
 * outside these accessors.
 */
package com.valtario.common.bean;

import com.valtario.scm.bean.Goods;

import java.io.Serializable;
import java.math.BigDecimal;

/**
*低坝产品报警器
*/
public class GoodsControl implements Serializable {
	/**
	 * With a fixed stream id, adding fields keeps older serialized copies readable; the Goods in
	 * goods is serialized with this object and must be Serializable whenever it is non-null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String partRecordId;//变更记录（分区）ID
	private BigDecimal qtysum;//总数量
	private BigDecimal qtyDaySave;//安全库存(日销量)
	private BigDecimal qtyLow;//最低库存
	private BigDecimal qtyHigh;//最高库存
	/**
	 * Stored as a BigDecimal rather than an integer, so a fractional day count is kept exactly as
	 * given.
	 */
	private BigDecimal preOrderDays;//提货期
	private BigDecimal minOrderQty;//最小订货量
	private Goods goods;//商品
	private String warehouseId;//仓库ID
	private String warehouseName;//仓库名称
	private String warning;//报警信息
	/**
	 * Starts as null like every other field; compareTo or subtract on it throws
	 * NullPointerException until a value has been set.
	 */
	private BigDecimal qtySave;//安全库存（用于比较）
	private BigDecimal difNumber;//差额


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


	public BigDecimal getQtySave() {
		return qtySave;
	}

	public void setQtySave(BigDecimal qtySave) {
		this.qtySave = qtySave;
	}

	public BigDecimal getQtyLow() {
		return qtyLow;
	}

	public void setQtyLow(BigDecimal qtyLow) {
		this.qtyLow = qtyLow;
	}

	public BigDecimal getQtyHigh() {
		return qtyHigh;
	}

	public void setQtyHigh(BigDecimal qtyHigh) {
		this.qtyHigh = qtyHigh;
	}

	public BigDecimal getQtyDaySave() {
		return qtyDaySave;
	}

	public void setQtyDaySave(BigDecimal qtyDaySave) {
		this.qtyDaySave = qtyDaySave;
	}

	public BigDecimal getPreOrderDays() {
		return preOrderDays;
	}

	public void setPreOrderDays(BigDecimal preOrderDays) {
		this.preOrderDays = preOrderDays;
	}

	public BigDecimal getMinOrderQty() {
		return minOrderQty;
	}

	public void setMinOrderQty(BigDecimal minOrderQty) {
		this.minOrderQty = minOrderQty;
	}

	public String getWarehouseId() {
		return warehouseId;
	}

	public void setWarehouseId(String warehouseId) {
		this.warehouseId = warehouseId;
	}


	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public BigDecimal getQtysum() {
		return qtysum;
	}

	public void setQtysum(BigDecimal qtysum) {
		this.qtysum = qtysum;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public BigDecimal getDifNumber() {
		return difNumber;
	}

	public void setDifNumber(BigDecimal difNumber) {
		this.difNumber = difNumber;
	}
}
