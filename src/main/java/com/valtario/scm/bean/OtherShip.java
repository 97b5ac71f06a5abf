/*
 * Serializable header of an other-outbound order: warehouse, trading partner and its type,
 * business type, dates, receiver details, salesperson, department, status, a reject reason and its
 * lines. Most references are held as an id plus a display name in separate fields. No accessor
 * keeps a pair in step or checks codes such as traderType. Values are stored and returned as
 * given.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 其他出库单
 */
public class OtherShip implements Serializable {

	/**
	 * Fixed so older serialized forms still load after compatible changes such as new fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id; //单号
	private String warehouseId; //出库仓库
	private String warehouseName;
	private String buyerId; //往来单位
	private String buyerName;
	/**
	 * Held as a string, so the codes 10 and 20 must be compared as text with equals, not with ==.
	 */
	private String traderType; //往来单位类型：10 经销商，20 客户
	private String businessType; //业务类型
	private Date orderDate; //单据日期
	private Date requireArriveDate; //要求到货日期
	private String receiveArea; //收货地区
	private String receiverName; //收货人
	private String receiverPhone;
	private String receiverAddress;
	private String remark;
	/**
	 * The display name is assistant1 while the matching id is assistantId; the two names do not
	 * share a stem.
	 */
	private String assistant1; //业务员
	private String assistantId;
	private String orgId; //部门
	private String orgName;
	private String statusId;
	private String statusName;
	/**
	 * PurchaseOrder uses a field of the same name, udf3, for its reject reason as well.
	 */
	private String udf3; //驳回原因
	/**
	 * Lines here carry no link back to this header, unlike InboundOrderPart's parentObj, so a line
	 * cannot reach its order on its own.
	 */
	private List<OtherShipPart> otherShipParts; //明细

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getTraderType() {
		return traderType;
	}

	public void setTraderType(String traderType) {
		this.traderType = traderType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	/**
	 * Returns the stored Date itself, so changing the returned date changes this order.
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

	public String getReceiveArea() {
		return receiveArea;
	}

	public void setReceiveArea(String receiveArea) {
		this.receiveArea = receiveArea;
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

	public String getAssistant1() {
		return assistant1;
	}

	public void setAssistant1(String assistant1) {
		this.assistant1 = assistant1;
	}

	public String getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(String assistantId) {
		this.assistantId = assistantId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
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

	public String getUdf3() {
		return udf3;
	}

	public void setUdf3(String udf3) {
		this.udf3 = udf3;
	}

	public List<OtherShipPart> getOtherShipParts() {
		return otherShipParts;
	}

	/**
	 * Replaces the whole line list reference; an empty list and null are both stored as given.
	 */
	public void setOtherShipParts(List<OtherShipPart> otherShipParts) {
		this.otherShipParts = otherShipParts;
	}
}
