/*
 * Serializable purchase order holding vendor, receiving warehouse, order and arrival dates,
 * status, source type, creator, reject reason, remark and its lines. Accessors read and write
 * fields directly, with no defaults or validation.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 采购订单
 */
public class PurchaseOrder implements Serializable {

	/**
	 * Fixed so older serialized forms remain readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	// ID
	private String id;
	// 供应商ID
	private String vendorId;
	// 供应商名称
	private String vendorName;
	// 收货仓库ID
	private String warehouseId;
	// 收货仓库名称
	private String warehouseName;
	// 订单日期
	private Date orderDate;
	// 到货日期
	private Date arriveDate;
	// 状态
	private String statusId;
	// 状态名称
	private String statusName;
	// 来源类型
	private String sourceType;
	// 制单人
	private String createEmp;
	// 驳回原因
	private String udf3;
	// 备注
	private String remark;
	// 订单商品
	private List<PurchaseOrderPart> purchaseOrderParts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Vendor and warehouse are each held as an id and a name in separate fields, and nothing here
	 * keeps a pair consistent.
	 */
	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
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

	/**
	 * The Date is returned as the stored instance, so changing it changes the order.
	 */
	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(Date arriveDate) {
		this.arriveDate = arriveDate;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getCreateEmp() {
		return createEmp;
	}

	public void setCreateEmp(String createEmp) {
		this.createEmp = createEmp;
	}

	public String getUdf3() {
		return udf3;
	}

	/**
	 * Same field name as OtherShip.udf3, which also holds a reject reason.
	 */
	public void setUdf3(String udf3) {
		this.udf3 = udf3;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<PurchaseOrderPart> getPurchaseOrderParts() {
		return purchaseOrderParts;
	}

	/**
	 * Stores the list as given and shares it with the caller; null stays null.
	 */
	public void setPurchaseOrderParts(List<PurchaseOrderPart> purchaseOrderParts) {
		this.purchaseOrderParts = purchaseOrderParts;
	}
}
