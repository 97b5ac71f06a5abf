/*
 * Serializable record of one receipt: customer, account, two amounts, invoice number, receive
 * type, status, trade time and trade type. Each id or code has its own display-name field. The
 * accessors only read or replace fields, with no checks. The receipt list adapter shows the id,
 * customerName, tradeTime, factAmount and statusName of each record.
 */
package com.valtario.finance.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 收款单
 */
public class FinanceReceive implements Serializable {

	/**
	 * A fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String customerId;
	private String customerName;
	private String accountId;
	private String accountName;
	/**
	 * One of two separate amounts. The list row shows factAmount, not this field.
	 */
	private BigDecimal amount;
	/**
	 * The amount shown in the receipt list. Nothing here relates it to amount.
	 */
	private BigDecimal factAmount;
	private String invoiceNo;
	private String receiveType;
	/**
	 * Display name for receiveType, set separately from the code.
	 */
	private String receiveTypeName;
	private String remark;
	private String statusId;
	private String statusName;
	/**
	 * Stored and returned by reference. getTradeTime hands out the same Date object.
	 */
	private Date tradeTime;
	/**
	 * A boxed Integer, so it may be null, and unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer tradeTypeId;
	/**
	 * Display name for tradeTypeId.
	 */
	private String tradeTypeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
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

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getFactAmount() {
		return factAmount;
	}

	public void setFactAmount(BigDecimal factAmount) {
		this.factAmount = factAmount;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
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

	public Date getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(Date tradeTime) {
		this.tradeTime = tradeTime;
	}

	public Integer getTradeTypeId() {
		return tradeTypeId;
	}

	public void setTradeTypeId(Integer tradeTypeId) {
		this.tradeTypeId = tradeTypeId;
	}

	public String getTradeTypeName() {
		return tradeTypeName;
	}

	public void setTradeTypeName(String tradeTypeName) {
		this.tradeTypeName = tradeTypeName;
	}
}
