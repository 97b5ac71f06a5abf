/*
 * Holds one stock transfer document between two warehouses as a mutable, serializable bean. It
 * pairs each ID with a display name (outgoing and incoming warehouse, status, requester, creator,
 * dispatch status) and keeps each pair in separate fields that are set independently. Carrier,
 * tracking number and receiving contact details sit alongside the transferred lines. Nothing here
 * checks that the two warehouses differ or that status codes match their names.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 调拨单
 */
public class TransferOrder implements Serializable {

	/**
	 * Fixed serialization version; changing it makes earlier serialized transfers unreadable.
	 */
	private static final long serialVersionUID = 1L;
	// ID
	private String id;
	// 调出仓库ID
	private String outWarehouseId;
	// 调出仓库名称
	private String outWarehouseName;
	// 调入仓库ID
	private String inWarehouseId;
	// 调入仓库名称
	private String inWarehouseName;
	// 单据日期
	private Date orderDate;
	// 状态
	private String statusId;
	// 状态名称
	private String statusName;
	// 申请人ID
	private String requestEmp;
	// 申请人
	private String requestEmpName;
	// 制单人ID
	private String createEmp;
	// 制单人
	private String createEmpName;
	// 运输承运商
	private String transUser;
	// 运输快递单号
	private String transNo;
	// 收货联系人
	private String udf1;
	// 收货电话
	private String udf2;
	// 收货地址
	private String udf3;
	// 备注
	private String remark;
	// 驳回原因
	private String rejectReason;
	// 配送状态
	private String dispatchStatus;
	// 配送状态名称
	private String dispatchStatusName;
	// 调拨商品
	private List<TransferOrderPart> transferOrderParts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOutWarehouseId() {
		return outWarehouseId;
	}

	public void setOutWarehouseId(String outWarehouseId) {
		this.outWarehouseId = outWarehouseId;
	}

	public String getOutWarehouseName() {
		return outWarehouseName;
	}

	public void setOutWarehouseName(String outWarehouseName) {
		this.outWarehouseName = outWarehouseName;
	}

	public String getInWarehouseId() {
		return inWarehouseId;
	}

	public void setInWarehouseId(String inWarehouseId) {
		this.inWarehouseId = inWarehouseId;
	}

	public String getInWarehouseName() {
		return inWarehouseName;
	}

	public void setInWarehouseName(String inWarehouseName) {
		this.inWarehouseName = inWarehouseName;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getRequestEmp() {
		return requestEmp;
	}

	public void setRequestEmp(String requestEmp) {
		this.requestEmp = requestEmp;
	}

	public String getRequestEmpName() {
		return requestEmpName;
	}

	public void setRequestEmpName(String requestEmpName) {
		this.requestEmpName = requestEmpName;
	}

	public String getCreateEmp() {
		return createEmp;
	}

	public void setCreateEmp(String createEmp) {
		this.createEmp = createEmp;
	}

	public String getCreateEmpName() {
		return createEmpName;
	}

	public void setCreateEmpName(String createEmpName) {
		this.createEmpName = createEmpName;
	}

	public String getTransUser() {
		return transUser;
	}

	public void setTransUser(String transUser) {
		this.transUser = transUser;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getUdf1() {
		return udf1;
	}

	public void setUdf1(String udf1) {
		this.udf1 = udf1;
	}

	public String getUdf2() {
		return udf2;
	}

	public void setUdf2(String udf2) {
		this.udf2 = udf2;
	}

	public String getUdf3() {
		return udf3;
	}

	public void setUdf3(String udf3) {
		this.udf3 = udf3;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public String getDispatchStatus() {
		return dispatchStatus;
	}

	public void setDispatchStatus(String dispatchStatus) {
		this.dispatchStatus = dispatchStatus;
	}

	public String getDispatchStatusName() {
		return dispatchStatusName;
	}

	public void setDispatchStatusName(String dispatchStatusName) {
		this.dispatchStatusName = dispatchStatusName;
	}

	/**
	 * Returns the stored list itself, possibly null; changes made through it change this transfer.
	 */
	public List<TransferOrderPart> getTransferOrderParts() {
		return transferOrderParts;
	}

	public void setTransferOrderParts(List<TransferOrderPart> transferOrderParts) {
		this.transferOrderParts = transferOrderParts;
	}
}
