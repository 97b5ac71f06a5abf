/*
 * Describes one stock receipt (goods-in) record as a flat, serializable bean of display fields. It
 * carries the record's own number, the type and number of the document it came from, the warehouse
 * and vendor names, and who received it and when. Delivery contact fields come last, and the
 * product lines are held separately as ReceivePart objects.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 入库清单(收货记录)
 */
public class ReceiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	//入库记录单号
	private String relNo;
	//来源单据类型
	private String startOrderTypeName;
	//来源单号
	private String startOrderNo;
	/**
	 * Warehouse and vendor are kept only by name, with no IDs, so this record cannot be used to
	 * look either one up again.
	 */
	private String warehouseName;
	private String vendorName;
	//收货人
	private String receiveEmpName;
	//收货时间
	private Date receiveTime;
	/**
	 * The delivery contact (name, phone, address) is separate from receiveEmpName, which names the
	 * person who took the goods in.
	 */
	private String receiverName;
	private String receiverPhone;
	private String receiverAddress;
	private String remark;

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

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getReceiveEmpName() {
		return receiveEmpName;
	}

	public void setReceiveEmpName(String receiveEmpName) {
		this.receiveEmpName = receiveEmpName;
	}

	/**
	 * Returns the stored Date object itself, so changing it through setTime alters this record.
	 */
	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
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
}
