/*
 * Holds one leave application as a serializable bean: the applicant and department, the requested
 * and approved leave times, the type and reason, attachments, the approval flow and the current
 * status. Most values come as an id and display-name pair, and each half is set and read on its
 * own, so nothing here keeps a pair in step. Every field is a String except the int status id, and
 * the setters store whatever they are given, null included, without parsing or checking it.
 */
package com.valtario.personnel.bean;

import java.io.Serializable;

/**
 * 请假申请
 */
public class LeaveManage implements Serializable {
	/**
	 * Fixed at 1, so serialized instances still load after compatible field changes; changing it
	 * makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;//申请单号
	private String empId;//员工ID
	private String empName;//姓名
	private String orgId;//部门ID
	private String orgName;//部门
	/**
	 * Dates here are free-form strings; this class neither parses nor enforces any format.
	 */
	private String takeOfficeDate;//入职时间
	private String leaveDate;//请假时间
	private String approveLeaveDate;//审批请假时间
	private String leaveType;//请假时间类型
	private String leaveTypeId;//请假时间类型ID
	private String leaveReason;//请假理由
	private String leaveReasonId;//请假理由ID
	private String remark;//备注
	/**
	 * Kept as one string; splitting on commas is left to whoever reads it.
	 */
	private String accessory;//附件路径，逗号分隔
	private String userFlow;//审批流程ID
	private String userFlowName;//审批流程
	/**
	 * As a primitive int this reads 0 until it is set, whereas the String fields read null.
	 */
	private int statusId;//状态ID
	private String statusName;//状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getTakeOfficeDate() {
		return takeOfficeDate;
	}

	public void setTakeOfficeDate(String takeOfficeDate) {
		this.takeOfficeDate = takeOfficeDate;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	public String getApproveLeaveDate() {
		return approveLeaveDate;
	}

	public void setApproveLeaveDate(String approveLeaveDate) {
		this.approveLeaveDate = approveLeaveDate;
	}

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public String getLeaveTypeId() {
		return leaveTypeId;
	}

	public void setLeaveTypeId(String leaveTypeId) {
		this.leaveTypeId = leaveTypeId;
	}

	public String getLeaveReason() {
		return leaveReason;
	}

	public void setLeaveReason(String leaveReason) {
		this.leaveReason = leaveReason;
	}

	public String getLeaveReasonId() {
		return leaveReasonId;
	}

	public void setLeaveReasonId(String leaveReasonId) {
		this.leaveReasonId = leaveReasonId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAccessory() {
		return accessory;
	}

	public void setAccessory(String accessory) {
		this.accessory = accessory;
	}

	public String getUserFlow() {
		return userFlow;
	}

	public void setUserFlow(String userFlow) {
		this.userFlow = userFlow;
	}

	public String getUserFlowName() {
		return userFlowName;
	}

	public void setUserFlowName(String userFlowName) {
		this.userFlowName = userFlowName;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
