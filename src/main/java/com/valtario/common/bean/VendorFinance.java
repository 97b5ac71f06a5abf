/*
 * Holds one vendor's payable figures as BigDecimal amounts: closing, initial, added, paid,
 * advance-paid and cost. The class stores each amount as given and computes none of them from the
 * others, so any balance check is the caller's job. An unset amount is null rather than zero, so
 * arithmetic on it must guard for null.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 供应商应付账款
 */
public class VendorFinance implements Serializable {

	private static final long serialVersionUID = 1L;
	private String vendorName;
	/**
	 * Stored independently; it is not recomputed when the other amounts change.
	 */
	private BigDecimal closeAmount;
	private BigDecimal initAmount;
	private BigDecimal addAmount;
	private BigDecimal payAmount;
	private BigDecimal advancePayAmount;
	private BigDecimal costAmount;

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public BigDecimal getCloseAmount() {
		return closeAmount;
	}

	public void setCloseAmount(BigDecimal closeAmount) {
		this.closeAmount = closeAmount;
	}

	public BigDecimal getInitAmount() {
		return initAmount;
	}

	public void setInitAmount(BigDecimal initAmount) {
		this.initAmount = initAmount;
	}

	public BigDecimal getAddAmount() {
		return addAmount;
	}

	public void setAddAmount(BigDecimal addAmount) {
		this.addAmount = addAmount;
	}

	public BigDecimal getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}

	public BigDecimal getAdvancePayAmount() {
		return advancePayAmount;
	}

	public void setAdvancePayAmount(BigDecimal advancePayAmount) {
		this.advancePayAmount = advancePayAmount;
	}

	public BigDecimal getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(BigDecimal costAmount) {
		this.costAmount = costAmount;
	}
}
