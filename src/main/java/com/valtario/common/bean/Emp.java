/*
 * Serializable employee record of strings: id, name, login and status codes, contact details,
 * organisation, position, remark, avatar and name spelling. Every field has a plain getter and
 * setter, and none is checked or derived here. Unlike ClientEmp, the key field is id rather than
 * empId, and the record carries no tenant, warehouses or roles.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 人员，headPortrait 为头像，fullSpell 为姓名全拼
 */
public class Emp implements Serializable {

	/**
	 * Fixed at 1L, so older serialized copies still read after fields change; new fields come back
	 * null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String empName;
	private String password;
	/**
	 * userStatus and userType are strings; compare them with equals against the expected code.
	 */
	private String userStatus;
	private String userType;
	private String sex;
	private String workPhone;
	private String mobilePhone;
	private String email;
	private String sysPwd;
	/**
	 * empOrg and empOrgName are stored separately and are not kept in step by this class.
	 */
	private String empOrg;
	private String empOrgName;
	private String position;
	private String remark;
	/**
	 * tmpVarchar1 is a free string with no rule attached in this class.
	 */
	private String tmpVarchar1;
	private String headPortrait;
	/**
	 * Set on its own; it is not computed from empName here, so changing the name leaves this value
	 * as it was.
	 */
	private String fullSpell;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSysPwd() {
		return sysPwd;
	}

	public void setSysPwd(String sysPwd) {
		this.sysPwd = sysPwd;
	}

	public String getEmpOrg() {
		return empOrg;
	}

	public void setEmpOrg(String empOrg) {
		this.empOrg = empOrg;
	}

	public String getEmpOrgName() {
		return empOrgName;
	}

	public void setEmpOrgName(String empOrgName) {
		this.empOrgName = empOrgName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTmpVarchar1() {
		return tmpVarchar1;
	}

	public void setTmpVarchar1(String tmpVarchar1) {
		this.tmpVarchar1 = tmpVarchar1;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}
}
