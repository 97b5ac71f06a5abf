/*
 * Serializable detail row of a price list: one product or goods pack in a unit, with its prices,
 * pricing and base types, a quantity limit, cost, freight and commission figures. The older
 * pricing and base type names are kept beside the current ones. Every accessor is a plain
 * pass-through, so unset object fields read as null and the int refOrder reads as 0. Field
 * declarations are mixed in with the methods, with redLinePrice and unitName placed between
 * accessors; declaration order does not affect access, and default serialization covers each
 * non-transient field wherever it appears.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 价格清单明细
 */
public class PriceListDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String unitId;// 单位id
	private BigDecimal normalPrice;// 正常售价
	private BigDecimal lowestPrice;// 最低价格
	/**
	 * Primitive int, like PriceList.refOrder, so a detail never given a value reads 0 and cannot
	 * be told apart from an explicit 0.
	 */
	private int refOrder;// 适用订单
	private BigDecimal billPrice;
	private String quantityPriceStrategy;        // 阶梯定价

	private String pricingType;                // 定价方式
	private String baseType;                // 底价类型
	/**
	 * qtyLimit is a BigDecimal like the prices, so fractional limits are possible and null means
	 * no limit was set.
	 */
	private BigDecimal qtyLimit;            // 定量定价
	private BigDecimal costPrice;                // 成本价格
	private BigDecimal freight;                // 运费
	private BigDecimal commission;                // 佣金
	private BigDecimal sampleCommission;        // 样机佣金
	private String listRecordId;// 价格清单id
	private String partRecordId;// 产品id
	private Integer uncheckedLog;
	/**
	 * This field and its accessors sit inside the field block rather than after it; moving them
	 * changes nothing at runtime.
	 */
	private BigDecimal redLinePrice;// 红线价
	public BigDecimal getRedLinePrice() {
		return redLinePrice;
	}

	public void setRedLinePrice(BigDecimal redLinePrice) {
		this.redLinePrice = redLinePrice;
	}

	/**
	 * Back-reference to the owning header; listRecordId and partRecordId here repeat fields that
	 * PriceList also has, and nothing keeps the two copies equal.
	 */
	private PriceList parentObj;
	/**
	 * A row can name a goods pack both by goodsPackId and by the goodsPack object, as well as a
	 * product by partRecordId; nothing here enforces which one is set or keeps an id and its
	 * object in step.
	 */
	private String goodsPackId;
	/**
	 * A plain string, like GoodsPackDetail.canReplace, so its allowed values depend on whoever
	 * sets it.
	 */
	private String canReplace;//是否可替换
	private String partName;// 产品名称
	private String remark;// 其它
	private GoodsPack goodsPack;
	private String pricingTypeName;// 旧的定价类型
	private String baseTypeName;// 旧的底价类型

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getUncheckedLog() {
		return uncheckedLog;
	}

	public void setUncheckedLog(Integer uncheckedLog) {
		this.uncheckedLog = uncheckedLog;
	}

	public PriceList getParentObj() {
		return parentObj;
	}

	public void setParentObj(PriceList parentObj) {
		this.parentObj = parentObj;
	}

	public int getRefOrder() {
		return refOrder;
	}

	public void setRefOrder(int refOrder) {
		this.refOrder = refOrder;
	}

	public String getListRecordId() {
		return listRecordId;
	}

	public void setListRecordId(String listRecordId) {
		this.listRecordId = listRecordId;
	}

	public String getGoodsPackId() {
		return goodsPackId;
	}

	public void setGoodsPackId(String goodsPackId) {
		this.goodsPackId = goodsPackId;
	}

	public String getCanReplace() {
		return canReplace;
	}

	public void setCanReplace(String canReplace) {
		this.canReplace = canReplace;
	}

	public String getPartRecordId() {
		return partRecordId;
	}

	public void setPartRecordId(String partRecordId) {
		this.partRecordId = partRecordId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public BigDecimal getNormalPrice() {
		return normalPrice;
	}

	public void setNormalPrice(BigDecimal normalPrice) {
		this.normalPrice = normalPrice;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * unitName is declared further down, after these accessors; Java allows this because a field
	 * is visible throughout its class regardless of where it is declared.
	 */
	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public BigDecimal getBillPrice() {
		return billPrice;
	}

	public void setBillPrice(BigDecimal billPrice) {
		this.billPrice = billPrice;
	}

	private String unitName;// 单位名称


	public BigDecimal getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(BigDecimal lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public String getQuantityPriceStrategy() {
		return quantityPriceStrategy;
	}

	public void setQuantityPriceStrategy(String quantityPriceStrategy) {
		this.quantityPriceStrategy = quantityPriceStrategy;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPricingType() {
		return pricingType;
	}

	public void setPricingType(String pricingType) {
		this.pricingType = pricingType;
	}

	public String getBaseType() {
		return baseType;
	}

	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}

	public BigDecimal getQtyLimit() {
		return qtyLimit;
	}

	public void setQtyLimit(BigDecimal qtyLimit) {
		this.qtyLimit = qtyLimit;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
	}

	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	public void setCommission(BigDecimal commission) {
		this.commission = commission;
	}

	public BigDecimal getSampleCommission() {
		return sampleCommission;
	}

	public void setSampleCommission(BigDecimal sampleCommission) {
		this.sampleCommission = sampleCommission;
	}

	public GoodsPack getGoodsPack() {
		return goodsPack;
	}

	public void setGoodsPack(GoodsPack goodsPack) {
		this.goodsPack = goodsPack;
	}

	public String getPricingTypeName() {
		return pricingTypeName;
	}

	public void setPricingTypeName(String pricingTypeName) {
		this.pricingTypeName = pricingTypeName;
	}

	public String getBaseTypeName() {
		return baseTypeName;
	}

	public void setBaseTypeName(String baseTypeName) {
		this.baseTypeName = baseTypeName;
	}
}
