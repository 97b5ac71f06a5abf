/*
 * Describes one stock shipment (goods-out) record as a flat, serializable bean of display fields.
 * It carries the record number, the type and number of the document it came from, the warehouse
 * and buyer names, a line name, delivery contact details and the outbound time. Its product lines
 * are held separately as ShipOrderPart objects.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 出库记录(发货单)
 */
public class ShipOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	//出库记录单号
	private String relNo;
	//来源单据类型
	private String startOrderTypeName;
	//来源单号
	private String startOrderNo;
	/**
	 * Warehouse and buyer are kept only by name, with no IDs alongside them.
	 */
	private String warehouseName;
	private String buyerName;
	/**
	 * Kept as a plain string with no rules applied here.
	 */
	private String lineName;
	/**
	 * Delivery contact name, phone and address are stored as three independent strings, and none
	 * of them is checked.
	 */
	private String receiverName;
	private String receiverPhone;
	private String receiverAddress;
	private String remark;
	//出库时间
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelNo() {
		return relNo;
	}

	public void setRelNo(String relNo) {
		this.relNo = relNo;
	}

	public String getStartOrderTypeName() {
		return startOrderTypeName;
	}

	public void setStartOrderTypeName(String startOrderTypeName) {
		this.startOrderTypeName = startOrderTypeName;
	}

	public String getStartOrderNo() {
		return startOrderNo;
	}

	public void setStartOrderNo(String startOrderNo) {
		this.startOrderNo = startOrderNo;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored Date object itself, so mutating it changes this record's outbound time.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
