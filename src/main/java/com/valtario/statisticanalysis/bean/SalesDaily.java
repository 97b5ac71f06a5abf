/*
 * Holds one day's sales statistics as fourteen BigDecimal values with plain accessors; nothing is
 * computed, checked or defaulted here, and unlike SalesReportQuery this class does not implement
 * Serializable.
 */
package com.valtario.statisticanalysis.bean;

import java.math.BigDecimal;

/**
 * 日销售统计
 */
public class SalesDaily {
	/**
	 * Each field stays null until its setter runs, so code that formats or adds these values must
	 * check for null first.
	 */
	private BigDecimal auditOrder;
	private BigDecimal checkOrder;
	private BigDecimal needPrintOrder;
	private BigDecimal distributionOrder;
	private BigDecimal finishOrder;
	private BigDecimal salesQty;
	private BigDecimal salesPrice;
	private BigDecimal taxPrice;
	private BigDecimal refundPrice;
	private BigDecimal refundQty;
	/**
	 * refundRate is stored as given and never derived here from refundQty, refundPrice or
	 * salesPrice, so it can disagree with them.
	 */
	private BigDecimal refundRate;
	private BigDecimal promotionValue;
	private BigDecimal extResourcePrice;
	private BigDecimal pubResourcePrice;

	public BigDecimal getAuditOrder() {
		return auditOrder;
	}

	public void setAuditOrder(BigDecimal auditOrder) {
		this.auditOrder = auditOrder;
	}

	public BigDecimal getCheckOrder() {
		return checkOrder;
	}

	public void setCheckOrder(BigDecimal checkOrder) {
		this.checkOrder = checkOrder;
	}

	public BigDecimal getNeedPrintOrder() {
		return needPrintOrder;
	}

	public void setNeedPrintOrder(BigDecimal needPrintOrder) {
		this.needPrintOrder = needPrintOrder;
	}

	public BigDecimal getDistributionOrder() {
		return distributionOrder;
	}

	public void setDistributionOrder(BigDecimal distributionOrder) {
		this.distributionOrder = distributionOrder;
	}

	public BigDecimal getFinishOrder() {
		return finishOrder;
	}

	public void setFinishOrder(BigDecimal finishOrder) {
		this.finishOrder = finishOrder;
	}

	/**
	 * Returns the same BigDecimal instance that was set; BigDecimal is immutable, so sharing it
	 * needs no copy.
	 */
	public BigDecimal getSalesQty() {
		return salesQty;
	}

	public void setSalesQty(BigDecimal salesQty) {
		this.salesQty = salesQty;
	}

	public BigDecimal getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(BigDecimal salesPrice) {
		this.salesPrice = salesPrice;
	}

	public BigDecimal getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(BigDecimal taxPrice) {
		this.taxPrice = taxPrice;
	}

	public BigDecimal getRefundPrice() {
		return refundPrice;
	}

	public void setRefundPrice(BigDecimal refundPrice) {
		this.refundPrice = refundPrice;
	}

	public BigDecimal getRefundQty() {
		return refundQty;
	}

	public void setRefundQty(BigDecimal refundQty) {
		this.refundQty = refundQty;
	}

	public BigDecimal getRefundRate() {
		return refundRate;
	}

	/**
	 * Any scale is kept; because BigDecimal.equals compares scale, 0.5 and 0.50 set here are not
	 * equal, while compareTo returns 0 for them.
	 */
	public void setRefundRate(BigDecimal refundRate) {
		this.refundRate = refundRate;
	}

	public BigDecimal getPromotionValue() {
		return promotionValue;
	}

	public void setPromotionValue(BigDecimal promotionValue) {
		this.promotionValue = promotionValue;
	}

	public BigDecimal getExtResourcePrice() {
		return extResourcePrice;
	}

	public void setExtResourcePrice(BigDecimal extResourcePrice) {
		this.extResourcePrice = extResourcePrice;
	}

	public BigDecimal getPubResourcePrice() {
		return pubResourcePrice;
	}

	public void setPubResourcePrice(BigDecimal pubResourcePrice) {
		this.pubResourcePrice = pubResourcePrice;
	}
}
