/*
 * A serializable bean holding one customer's account-period figures: opening, closing, added,
 * received and cost amounts, next to the customer id and name. Each amount is stored as given and
 * starts as null. closeAmount is not computed from the others here.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 客户的账期信息
 */
public class CustomerFinance implements Serializable {

	/**
	 * A fixed version id keeps earlier serialized copies readable when the class is rebuilt, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -1084053564520828257L;
	private String customerId;
	private String customerName;
	private BigDecimal initAmount;
	private BigDecimal closeAmount;
	private BigDecimal addAmount;
	private BigDecimal receiveAmount;
	private BigDecimal costAmount;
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
	public BigDecimal getInitAmount() {
		return initAmount;
	}
	public void setInitAmount(BigDecimal initAmount) {
		this.initAmount = initAmount;
	}
	public BigDecimal getCloseAmount() {
		return closeAmount;
	}
	public void setCloseAmount(BigDecimal closeAmount) {
		this.closeAmount = closeAmount;
	}
	public BigDecimal getAddAmount() {
		return addAmount;
	}
	public void setAddAmount(BigDecimal addAmount) {
		this.addAmount = addAmount;
	}
	public BigDecimal getReceiveAmount() {
		return receiveAmount;
	}

	public void setReceiveAmount(BigDecimal receiveAmount) {
		this.receiveAmount = receiveAmount;
	}
	public BigDecimal getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(BigDecimal costAmount) {
		this.costAmount = costAmount;
	}
}
