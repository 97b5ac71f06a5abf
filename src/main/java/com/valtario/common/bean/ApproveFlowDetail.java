/*
 * Serializable record of one approval step: level name, approval flag, approver's name, finish
 * time, time taken and remark.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 审批流程明细，isApproved 为 "1" 表示已审批
 */
public class ApproveFlowDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String levelName;
	/**
	 * Held as a String, so test it with "1".equals(getIsApproved()), which also returns false when
	 * the field is null.
	 */
	private String isApproved;
	private String empName;
	private Date finishTime;
	/**
	 * Kept as text and not parsed; this class does no arithmetic on it.
	 */
	private String costTime;
	private String remark;

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getIsApproved() {
		return isApproved;
	}

	public void setIsApproved(String isApproved) {
		this.isApproved = isApproved;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
