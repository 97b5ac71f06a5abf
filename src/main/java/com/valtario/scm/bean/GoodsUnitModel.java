/*
 * Serializable holder for one goods entry with its default unit, barcode, prices, stock quantity,
 * lot and serial-number settings, a list of extra string values and a check flag. Every accessor
 * reads or writes its field directly. No getter supplies a default, so unset BigDecimal and
 * Boolean fields come back as null.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 商品（带默认单位和价格）
 */
public class GoodsUnitModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String partName;
	private String partRef;
	private String partCode;
	private String pnModel;
	private String goodsTypeId;
	private String goodsTypeCode;
	private String goodsTypeName;
	private String unitId;
	private String unitName;
	private String barcode;
	/**
	 * Prices are BigDecimal, so compare them with compareTo: equals also compares scale, which
	 * makes 2.0 and 2.00 unequal under equals although compareTo returns 0.
	 */
	private BigDecimal normalPrice;
	private BigDecimal lowestPrice;
	/**
	 * Boxed Boolean, so it has three states; unboxing a null value, for example in an if
	 * condition, throws NullPointerException.
	 */
	private Boolean enableLot;
	/**
	 * Unlike enableLot, the serial-number setting is kept as a string, the same form that Goods
	 * uses.
	 */
	private String enableSn;
	private String serialRuleId;
	/**
	 * There is no zero default like the one in InboundOrderPart's quantity getters, so any
	 * arithmetic on this value must handle null first.
	 */
	private BigDecimal stockQty;
	private String number;
	private List<String> udflist;
	/**
	 * Primitive boolean, so it is false on a new instance and is never null.
	 */
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getPartRef() {
		return partRef;
	}

	public void setPartRef(String partRef) {
		this.partRef = partRef;
	}

	public String getPartCode() {
		return partCode;
	}

	public void setPartCode(String partCode) {
		this.partCode = partCode;
	}

	public String getPnModel() {
		return pnModel;
	}

	public void setPnModel(String pnModel) {
		this.pnModel = pnModel;
	}

	public String getGoodsTypeId() {
		return goodsTypeId;
	}

	public void setGoodsTypeId(String goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}

	public String getGoodsTypeCode() {
		return goodsTypeCode;
	}

	public void setGoodsTypeCode(String goodsTypeCode) {
		this.goodsTypeCode = goodsTypeCode;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public BigDecimal getNormalPrice() {
		return normalPrice;
	}

	public void setNormalPrice(BigDecimal normalPrice) {
		this.normalPrice = normalPrice;
	}

	public BigDecimal getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(BigDecimal lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public Boolean getEnableLot() {
		return enableLot;
	}

	public void setEnableLot(Boolean enableLot) {
		this.enableLot = enableLot;
	}

	public String getEnableSn() {
		return enableSn;
	}

	public void setEnableSn(String enableSn) {
		this.enableSn = enableSn;
	}

	public String getSerialRuleId() {
		return serialRuleId;
	}

	public void setSerialRuleId(String serialRuleId) {
		this.serialRuleId = serialRuleId;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public List<String> getUdflist() {
		return udflist;
	}

	public void setUdflist(List<String> udflist) {
		this.udflist = udflist;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
