/*
 * Holds one earlier job of an employee: the employee's id and name, the company, orgName and
 * position held, the period as start and end date strings, and a remark. All values are exposed
 * through plain getters and setters.
 */
package com.valtario.personnel.bean;

import java.io.Serializable;

/**
 * 工作经历
 */
public class HrWorkhistory implements Serializable {

	/**
	 * Fixed at 1L, so instances stay deserializable after fields are added or removed, with any
	 * missing field left null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String empId;
	private String empName;
	private String company;
	private String orgName;
	private String position;
	/**
	 * Dates are text with no format or order check.
	 */
	private String startDate;
	private String endDate;
	private String remark;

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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
