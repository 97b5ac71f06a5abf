/*
 * Holds one sales order as a large, flat, serializable bean. It covers the buyer and their
 * balances, the settlement account, delivery, dispatch and installation details, five photo slots,
 * order totals, approval and rejection text, the source, transit and shipping warehouses, and the
 * list of ordered lines. Many attributes come as a code field paired with a display-name field,
 * and the two are set independently. Every accessor is a plain field read or write, so no total,
 * status or balance here is derived from another field.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 销售订单
 */
public class SalesOrder implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized orders unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String orderTypeId;
	private String orderType;
	private Date orderDate;
	private Date requireArriveDate;
	private String buyerId;
	private String buyerName;
	/**
	 * Buyer balance, buyer debt and account balance are plain BigDecimal values that stay null
	 * until set; nothing here computes one from another or checks them against priceSum.
	 */
	private BigDecimal buyerSumBalance;
	private BigDecimal buyerDebt;
	private BigDecimal accountBalance;
	private String accountId;
	private String accountName;
	/**
	 * Advance amount received for this order; null until set, so callers adding it to other sums
	 * must handle null.
	 */
	private BigDecimal advanceReceiveValue;
	private String approvalReason;
	private String assistant1;
	private String assistantId;
	private String assistantRecId;
	/**
	 * Status-like values here, and the dispatch, install and status fields below, are free strings
	 * with no range check at this level.
	 */
	private String bookStatus;
	private String createEmp;
	/**
	 * Code and display name are stored separately; setDeliveryType does not update
	 * deliveryTypeName, so changing one without the other leaves them out of step.
	 */
	private String deliveryType;
	private String deliveryTypeName;
	private String dispatchStatus;
	private String dispatchStatusName;
	/**
	 * Freight is a separate amount and is not folded into priceSum by this class.
	 */
	private BigDecimal freight;
	private String installNo;
	private String installStatus;
	private String installStatusName;
	private String invoiceNo;
	/**
	 * Flags such as isPrint and needInstall are Strings rather than booleans, so callers must
	 * compare text values and also handle null.
	 */
	private String isPrint;
	private String needInstall;
	private String orgId;
	private String orgName;
	/**
	 * Five separate photo fields rather than a list; an order holds at most five, and each slot is
	 * set or read on its own.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String photo5;
	/**
	 * Order-level totals are stored values, not sums over salesOrderParts; changing a line does
	 * not change priceSum or promotionValueSum.
	 */
	private BigDecimal priceSum;
	/**
	 * Print count as BigDecimal, null until set, so incrementing it needs a null check first.
	 */
	private BigDecimal printNum;
	private BigDecimal promotionValueSum;
	private String receiveArea;
	private String receiveType;
	private String receiveTypeName;
	private String receiverAddress;
	private String receiverName;
	private String receiverPhone;
	private String receiverTel;
	/**
	 * Primitive int, so an order built without calling the setter reports 0 rather than null,
	 * unlike the boxed and String fields around it.
	 */
	private int refundType;
	private String rejectReason;
	private String relNo;
	private String remark;
	/**
	 * Replacement ID and name are kept as a pair, like the other ID/name pairs in this class, and
	 * are set independently.
	 */
	private String replacementId;
	private String replacementName;
	private String statusId;
	private String statusName;
	private String subscribeDispatch;
	private String ticketNo;
	/**
	 * Transit warehouse ID and name sit apart from the main warehouse pair below; nothing here
	 * requires them to differ or to be set together.
	 */
	private String transitWarehouseId;
	private String transitWarehouseName;
	private String warehouseId;
	private String warehouseName;
	/**
	 * Ordered lines; null until set, and the getter hands out this same list object.
	 */
	private List<SalesOrderPart> salesOrderParts;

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

	public BigDecimal getBuyerSumBalance() {
		return buyerSumBalance;
	}

	public void setBuyerSumBalance(BigDecimal buyerSumBalance) {
		this.buyerSumBalance = buyerSumBalance;
	}

	public BigDecimal getBuyerDebt() {
		return buyerDebt;
	}

	public void setBuyerDebt(BigDecimal buyerDebt) {
		this.buyerDebt = buyerDebt;
	}

	public BigDecimal getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(BigDecimal accountBalance) {
		this.accountBalance = accountBalance;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public BigDecimal getAdvanceReceiveValue() {
		return advanceReceiveValue;
	}

	public void setAdvanceReceiveValue(BigDecimal advanceReceiveValue) {
		this.advanceReceiveValue = advanceReceiveValue;
	}

	public String getApprovalReason() {
		return approvalReason;
	}

	public void setApprovalReason(String approvalReason) {
		this.approvalReason = approvalReason;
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

	public String getAssistantRecId() {
		return assistantRecId;
	}

	public void setAssistantRecId(String assistantRecId) {
		this.assistantRecId = assistantRecId;
	}

	public String getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(String bookStatus) {
		this.bookStatus = bookStatus;
	}

	public String getCreateEmp() {
		return createEmp;
	}

	public void setCreateEmp(String createEmp) {
		this.createEmp = createEmp;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getDeliveryTypeName() {
		return deliveryTypeName;
	}

	public void setDeliveryTypeName(String deliveryTypeName) {
		this.deliveryTypeName = deliveryTypeName;
	}

	public String getDispatchStatus() {
		return dispatchStatus;
	}

	public void setDispatchStatus(String dispatchStatus) {
		this.dispatchStatus = dispatchStatus;
	}

	public String getDispatchStatusName() {
		return dispatchStatusName;
	}

	public void setDispatchStatusName(String dispatchStatusName) {
		this.dispatchStatusName = dispatchStatusName;
	}

	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	public String getInstallNo() {
		return installNo;
	}

	public void setInstallNo(String installNo) {
		this.installNo = installNo;
	}

	public String getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}

	public String getInstallStatusName() {
		return installStatusName;
	}

	public void setInstallStatusName(String installStatusName) {
		this.installStatusName = installStatusName;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getIsPrint() {
		return isPrint;
	}

	public void setIsPrint(String isPrint) {
		this.isPrint = isPrint;
	}

	public String getNeedInstall() {
		return needInstall;
	}

	public void setNeedInstall(String needInstall) {
		this.needInstall = needInstall;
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

	public String getPhoto1() {
		return photo1;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}

	public String getPhoto2() {
		return photo2;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public String getPhoto3() {
		return photo3;
	}

	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}

	public String getPhoto4() {
		return photo4;
	}

	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}

	public String getPhoto5() {
		return photo5;
	}

	public void setPhoto5(String photo5) {
		this.photo5 = photo5;
	}

	public BigDecimal getPriceSum() {
		return priceSum;
	}

	public void setPriceSum(BigDecimal priceSum) {
		this.priceSum = priceSum;
	}

	public BigDecimal getPrintNum() {
		return printNum;
	}

	public void setPrintNum(BigDecimal printNum) {
		this.printNum = printNum;
	}

	public BigDecimal getPromotionValueSum() {
		return promotionValueSum;
	}

	public void setPromotionValueSum(BigDecimal promotionValueSum) {
		this.promotionValueSum = promotionValueSum;
	}

	public String getReceiveArea() {
		return receiveArea;
	}

	public void setReceiveArea(String receiveArea) {
		this.receiveArea = receiveArea;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public String getReceiveTypeName() {
		return receiveTypeName;
	}

	public void setReceiveTypeName(String receiveTypeName) {
		this.receiveTypeName = receiveTypeName;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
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

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	/**
	 * Returns the primitive value directly; 0 also appears for an order whose refund type was
	 * never set, so 0 alone does not show that it was assigned.
	 */
	public int getRefundType() {
		return refundType;
	}

	public void setRefundType(int refundType) {
		this.refundType = refundType;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public String getRelNo() {
		return relNo;
	}

	public void setRelNo(String relNo) {
		this.relNo = relNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReplacementId() {
		return replacementId;
	}

	public void setReplacementId(String replacementId) {
		this.replacementId = replacementId;
	}

	public String getReplacementName() {
		return replacementName;
	}

	public void setReplacementName(String replacementName) {
		this.replacementName = replacementName;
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

	public String getSubscribeDispatch() {
		return subscribeDispatch;
	}

	public void setSubscribeDispatch(String subscribeDispatch) {
		this.subscribeDispatch = subscribeDispatch;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public String getTransitWarehouseId() {
		return transitWarehouseId;
	}

	public void setTransitWarehouseId(String transitWarehouseId) {
		this.transitWarehouseId = transitWarehouseId;
	}

	public String getTransitWarehouseName() {
		return transitWarehouseName;
	}

	public void setTransitWarehouseName(String transitWarehouseName) {
		this.transitWarehouseName = transitWarehouseName;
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
	 * Returns the stored list itself, possibly null; adding or removing lines through it changes
	 * this order.
	 */
	public List<SalesOrderPart> getSalesOrderParts() {
		return salesOrderParts;
	}

	public void setSalesOrderParts(List<SalesOrderPart> salesOrderParts) {
		this.salesOrderParts = salesOrderParts;
	}
}
