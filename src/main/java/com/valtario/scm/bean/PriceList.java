/*
 * Serializable header of a price list that holds per-unit and per-product price figures plus
 * request context such as the current time and the logged-in employee id. Each accessor returns or
 * replaces its field without checks or defaults, so unset BigDecimal and String fields read as
 * null.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 价格清单
 *
 */
public class PriceList implements Serializable {


	private static final long serialVersionUID = 1L;
	private String unitId;// 单位id
	private String listRecordId;// 价格清单id
	private String partRecordId;// 产品id
	private BigDecimal normalPrice;// 正常售价
	/**
	 * No check ties lowestPrice, normalPrice and redLinePrice together, so any ordering between
	 * them depends on whoever sets them.
	 */
	private BigDecimal lowestPrice;// 最低价格
	/**
	 * refOrder is a primitive int, so when never set it reads as 0, which callers cannot tell
	 * apart from an explicit 0.
	 */
	private int refOrder;// 适用订单
	private String listName;// 清单名
	private BigDecimal billPrice;
	private BigDecimal redLinePrice;// 红线价
	private String defaultPriceType;// 默认价格类型
	private String quantityPriceStrategy;//阶梯价
	/**
	 * The current time is carried as a string in whatever format the caller writes; nothing here
	 * parses or fills it.
	 */
	private String sysTime;//当前时间
	private String loginEmpId;//当前登录人id

	/**
	 * Being static, this accessor for the constant 1L is not part of instance getter scans such as
	 * java.beans introspection.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getLoginEmpId() {
		return loginEmpId;
	}

	public void setLoginEmpId(String loginEmpId) {
		this.loginEmpId = loginEmpId;
	}

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public String getQuantityPriceStrategy() {
		return quantityPriceStrategy;
	}

	public void setQuantityPriceStrategy(String quantityPriceStrategy) {
		this.quantityPriceStrategy = quantityPriceStrategy;
	}

	public BigDecimal getRedLinePrice() {
		return redLinePrice;
	}

	public void setRedLinePrice(BigDecimal redLinePrice) {
		this.redLinePrice = redLinePrice;
	}

	public String getDefaultPriceType() {
		return defaultPriceType;
	}

	public void setDefaultPriceType(String defaultPriceType) {
		this.defaultPriceType = defaultPriceType;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public BigDecimal getBillPrice() {
		return billPrice;
	}

	public void setBillPrice(BigDecimal billPrice) {
		this.billPrice = billPrice;
	}

	public String getListRecordId() {
		return listRecordId;
	}

	public void setListRecordId(String listRecordId) {
		this.listRecordId = listRecordId;
	}

	public String getPartRecordId() {
		return partRecordId;
	}

	public void setPartRecordId(String partRecordId) {
		this.partRecordId = partRecordId;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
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

	public int getRefOrder() {
		return refOrder;
	}

	public void setRefOrder(int refOrder) {
		this.refOrder = refOrder;
	}
}
