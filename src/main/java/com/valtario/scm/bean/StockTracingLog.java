/*
 * Records one business event that a serial number passed through, with goods, event type, time,
 * source number, operator and customer. Unlike most beans beside it, this class does not implement
 * Serializable.
 */
package com.valtario.scm.bean;

import java.util.Date;

/**
 * 序列号追溯日志：序列号经过的一笔业务（入库、出库等）
 */
public class StockTracingLog {
	private Goods goods;
	private String tradeTypeName;// 业务类型
	/**
	 * Returned by reference from getTradeTime, so changes made to the returned Date also change
	 * this entry.
	 */
	private Date tradeTime;// 业务时间
	private String fromNo;// 来源单号
	private String empName;// 操作人
	private String customerName;// 客户名称

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public String getTradeTypeName() {
		return tradeTypeName;
	}

	public void setTradeTypeName(String tradeTypeName) {
		this.tradeTypeName = tradeTypeName;
	}

	public Date getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(Date tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getFromNo() {
		return fromNo;
	}

	public void setFromNo(String fromNo) {
		this.fromNo = fromNo;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
