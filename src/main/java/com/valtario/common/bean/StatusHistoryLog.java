/*
 * Records one status change on a bill: bill type and number, the status id and name reached, an
 * operation description, a data code, and who made the change and when. The three-argument
 * constructor fills only the status id, status name and description, leaving the rest to setters.
 * Both status getters return an empty string in place of null or empty values, while every other
 * getter returns its field unchanged.
 */
package com.valtario.common.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class StatusHistoryLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String billTypeId;
	private String billType;
	private String billNo;
	private String statusId;
	private String statusName;
	private String opDesc;
	private String dataCode;
	private String modifyEmp;
	private Date modifyTime;
	private String modifyEmpName;//修改人名称
	public StatusHistoryLog(){
	}
	/**
	 * statusId is the first parameter even though statusName is assigned first; swapping the
	 * arguments at a call site would store the name as the id.
	 */
	public StatusHistoryLog(String statusId,String statusName,String opDesc) {
		this.statusName = statusName;
		this.statusId = statusId;
		this.opDesc=opDesc;
	}


	/**
	 * 修改人名称
	 */
	public String getModifyEmpName() {
		return modifyEmpName;
	}

	public void setModifyEmpName(String modifyEmpName) {
		this.modifyEmpName = modifyEmpName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getStatusId() {
		// TextUtils.isEmpty is true for both null and "", so either gives ""; a blank value such
		// as " " is returned unchanged because whitespace is not counted as empty.
		return TextUtils.isEmpty(statusId) ? "" : statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		// TextUtils is an Android class, so in plain JVM unit tests this getter needs an Android
		// runtime or a stub for isEmpty.
		return TextUtils.isEmpty(statusName) ? "" : statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getOpDesc() {
		return opDesc;
	}

	public void setOpDesc(String opDesc) {
		this.opDesc = opDesc;
	}

	public String getDataCode() {
		return dataCode;
	}

	public void setDataCode(String dataCode) {
		this.dataCode = dataCode;
	}

	public String getModifyEmp() {
		return modifyEmp;
	}

	public void setModifyEmp(String modifyEmp) {
		this.modifyEmp = modifyEmp;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		// Stores the caller's Date reference directly, so later changes to that Date object also
		// show up in this log entry.
		this.modifyTime = modifyTime;
	}
}
