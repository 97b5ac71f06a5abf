/*
 * Carries one gross profit result row keyed by organization, goods type, part record and buyer
 * ids, with sales amount, cost, profit, profit rate and several tax-excluded figures. No method
 * computes anything; each getter returns exactly what its setter stored, so any agreement between
 * salesGrossProfit, billPriceSum and salesCostSum rests on whoever fills the row.
 */
package com.valtario.common.bean;

import java.math.BigDecimal;

/**
 * Does not implement Serializable, so writing it with ObjectOutputStream throws
 * NotSerializableException and it cannot be passed where a Serializable is required.
 */
public class GrossProfit {
	private String orgId;
	private String goodsTypeRecId; //所属分区Id
	private String partRecordId; // 商品Id
	private String buyerId; // 经销商/服务商Id
	/**
	 * Rates are plain BigDecimal values with no scale fixed here, so nothing in this class tells
	 * 0.25 from 25 for the same rate.
	 */
	private BigDecimal salesGrossProfitRate; //销售毛利率
	private BigDecimal salesGrossProfit; //销售毛利额
	private BigDecimal outTaxSum; //出库数量
	private BigDecimal outTaxPrice; //不含税甲方售价
	private BigDecimal outTaxGrossProfit; //不含税总金额
	private BigDecimal outTaxGrossProfitRate; //不含税结算率
	private BigDecimal billPriceSum; //销售额
	private BigDecimal salesCostSum; //成本额

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getGoodsTypeRecId() {
		return goodsTypeRecId;
	}

	public void setGoodsTypeRecId(String goodsTypeRecId) {
		this.goodsTypeRecId = goodsTypeRecId;
	}

	public String getPartRecordId() {
		return partRecordId;
	}

	public void setPartRecordId(String partRecordId) {
		this.partRecordId = partRecordId;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public BigDecimal getBillPriceSum() {
		return billPriceSum;
	}

	public void setBillPriceSum(BigDecimal billPriceSum) {
		this.billPriceSum = billPriceSum;
	}

	public BigDecimal getSalesCostSum() {
		return salesCostSum;
	}

	public void setSalesCostSum(BigDecimal salesCostSum) {
		this.salesCostSum = salesCostSum;
	}

	/**
	 * Returns null if never set; code that formats or compares the rate must handle that.
	 */
	public BigDecimal getSalesGrossProfitRate() {
		return salesGrossProfitRate;
	}

	public void setSalesGrossProfitRate(BigDecimal salesGrossProfitRate) {
		this.salesGrossProfitRate = salesGrossProfitRate;
	}

	public BigDecimal getSalesGrossProfit() {
		return salesGrossProfit;
	}

	public void setSalesGrossProfit(BigDecimal salesGrossProfit) {
		this.salesGrossProfit = salesGrossProfit;
	}

	public BigDecimal getOutTaxSum() {
		return outTaxSum;
	}

	public void setOutTaxSum(BigDecimal outTaxSum) {
		this.outTaxSum = outTaxSum;
	}

	public BigDecimal getOutTaxPrice() {
		return outTaxPrice;
	}

	public void setOutTaxPrice(BigDecimal outTaxPrice) {
		this.outTaxPrice = outTaxPrice;
	}

	public BigDecimal getOutTaxGrossProfit() {
		return outTaxGrossProfit;
	}

	public void setOutTaxGrossProfit(BigDecimal outTaxGrossProfit) {
		this.outTaxGrossProfit = outTaxGrossProfit;
	}

	public BigDecimal getOutTaxGrossProfitRate() {
		return outTaxGrossProfitRate;
	}

	public void setOutTaxGrossProfitRate(BigDecimal outTaxGrossProfitRate) {
		this.outTaxGrossProfitRate = outTaxGrossProfitRate;
	}
}
