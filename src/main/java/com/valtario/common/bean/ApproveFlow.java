/*
 * Serializable record of one bill awaiting approval: ids, bill number, comment, creating
 * employee's name and creation time, with plain accessors.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 审批流程（待审批单据）
 */
public class ApproveFlow implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String billNo;
	private String billTypeId;
	private String comment;
	/**
	 * Date is mutable and the getter returns the stored instance, so changing the returned Date
	 * also changes this record.
	 */
	private Date createTime;
	private String empName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}
}
