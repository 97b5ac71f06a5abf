/*
 * Serializable inbound stock order holding header fields (type, source order number, dates,
 * vendor, receiver, status, warehouse name) and its line items. Accessors store and return values
 * as given, with no defaults or copying. Lines are InboundOrderPart objects that can point back to
 * their order through parentObj. An order and its lines can therefore form a cycle, which Java
 * serialization writes once per object and restores with the links intact.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 入库单
 */
public class InboundOrder implements Serializable {

	/**
	 * Kept fixed so older serialized forms stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	// ID
	private String id;
	// 入库类型ID（TH 退货入库、PO 采购入库、TO 调拨入库、RK 其他入库）
	private String orderTypeId;
	// 入库类型
	private String orderType;
	// 来源单号
	private String fromOrderNo;
	// 订单时间
	private Date orderDate;
	// 到货时间
	private Date arriveDate;
	// 供应商名称
	private String vendorName;
	// 收货人
	private String receiverName;
	// 收货电话
	private String receiverPhone;
	// 收货地址
	private String receiverAddress;
	// 备注
	private String remark;
	// 状态ID
	private String statusId;
	// 状态名称
	private String statusName;
	// 仓库名称
	private String warehouseName;
	// 入库商品
	private List<InboundOrderPart> inboundOrderParts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * orderTypeId holds the type code and orderType holds its name; they are set separately, and
	 * nothing here checks that they agree.
	 */
	public String getOrderTypeId() {
		return orderTypeId;
	}

	public void setOrderTypeId(String orderTypeId) {
		this.orderTypeId = orderTypeId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getFromOrderNo() {
		return fromOrderNo;
	}

	public void setFromOrderNo(String fromOrderNo) {
		this.fromOrderNo = fromOrderNo;
	}

	/**
	 * Date is mutable and is returned as the same instance, so changing a returned date changes
	 * this order.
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

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public List<InboundOrderPart> getInboundOrderParts() {
		return inboundOrderParts;
	}

	/**
	 * Stores the list as given and does not set each part's parentObj, so callers that rely on the
	 * back link must set it themselves.
	 */
	public void setInboundOrderParts(List<InboundOrderPart> inboundOrderParts) {
		this.inboundOrderParts = inboundOrderParts;
	}
}
