/*
 * Serializable header of an outbound order: type id and name, source order number, order and
 * required-arrival dates, buyer, receiver details, department, line name, remark, status,
 * warehouse and its line items. Every accessor stores or returns the field as given, with no
 * defaults, copying or checks. Compared with InboundOrder, it also keeps a warehouse id next to
 * the name, and it has a required-arrival date where InboundOrder has an arrival date.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 出库单
 */
public class OutboundOrder implements Serializable {

	/**
	 * Fixed so that older serialized forms stay loadable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Type code and type name are separate fields, set independently.
	 */
	private String orderTypeId;
	private String orderType;
	private String fromOrderNo;
	private Date orderDate;
	private Date requireArriveDate;
	private String buyerName;
	private String receiverName;
	private String receiverPhone;
	private String receiverAddress;
	private String orgName;
	private String lineName;
	private String remark;
	private String statusId;
	private String statusName;
	private String warehouseId;
	private String warehouseName;
	/**
	 * Lines are OutboundOrderPart objects; serial records point back to such a line through
	 * OutboundOrderSn.parentObj.
	 */
	private List<OutboundOrderPart> outboundOrderParts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
	 * Returns the stored Date instance itself, so a caller's change to it alters this order.
	 */
	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getRequireArriveDate() {
		return requireArriveDate;
	}

	public void setRequireArriveDate(Date requireArriveDate) {
		this.requireArriveDate = requireArriveDate;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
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

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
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

	public List<OutboundOrderPart> getOutboundOrderParts() {
		return outboundOrderParts;
	}

	/**
	 * Stores the list reference as given; null stays null instead of becoming an empty list.
	 */
	public void setOutboundOrderParts(List<OutboundOrderPart> outboundOrderParts) {
		this.outboundOrderParts = outboundOrderParts;
	}
}
