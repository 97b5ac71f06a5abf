/*
 * Serializable holder for a goods record: identity, names and codes, unit, type, serial-number
 * settings and a gift flag. Each field is read and written through its own getter and setter, with
 * no checks or defaults. Inbound and other-outbound line beans each hold a Goods.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 商品，enableSn 为 "Y" 表示启用序列号
 */
public class Goods implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized forms readable after compatible changes such
	 * as adding a field; changing it makes those forms fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String partName;
	private String partRef;
	private String partCode;
	private String pnModel;
	/**
	 * Unit id and unit name are set separately, and nothing here keeps them matching.
	 */
	private String unitId;
	private String unitName;
	private String goodsTypeId;
	private String serialRuleId;
	private String enableSn;
	private String giftFlag;
	private String goodsTypeName;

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

	public String getGoodsTypeId() {
		return goodsTypeId;
	}

	public void setGoodsTypeId(String goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}

	public String getSerialRuleId() {
		return serialRuleId;
	}

	public void setSerialRuleId(String serialRuleId) {
		this.serialRuleId = serialRuleId;
	}

	public String getEnableSn() {
		return enableSn;
	}

	public void setEnableSn(String enableSn) {
		this.enableSn = enableSn;
	}

	public String getGiftFlag() {
		return giftFlag;
	}

	public void setGiftFlag(String giftFlag) {
		this.giftFlag = giftFlag;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}
}
