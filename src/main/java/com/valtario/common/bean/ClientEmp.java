/*
 * Serializable profile of the signed-in employee. It holds identity, organisation, contact and
 * work-time strings, plus the Tenant, the list of SimpleWarehouse and the list of PersonRole that
 * come with the login. Every field is a private value with a plain getter and setter, and nothing
 * in the class checks or derives one field from another.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录人员
 */
public class ClientEmp implements Serializable {

	/**
	 * Kept at 1L, so adding or removing fields does not break reading older serialized copies;
	 * fields absent from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String empId;
	private String empName;
	private String password;
	/**
	 * empOrg and empOrgName are set separately, so changing one does not update the other.
	 */
	private String empOrg;
	private String empOrgName;
	private String position;
	private String sysPwd;
	private String sex;
	private String workPhone;
	private String mobilePhone;
	private String email;
	private String idCard;
	private String headPortrait;
	/**
	 * Work times are held as strings and are not parsed or compared here.
	 */
	private String startWorkTime;
	private String offWorkTime;
	/**
	 * superiorId and superiorName form a pair that the caller must keep in step; nothing here
	 * links them.
	 */
	private String superiorId;
	private String superiorName;
	/**
	 * The related customer and store ids are plain strings with no lookup in this class.
	 */
	private String relCustomerId;
	private String relStoreId;
	private Tenant tenant;
	/**
	 * The getters return the stored lists and Tenant directly, so adding to or removing from a
	 * returned list changes this object.
	 */
	private List<SimpleWarehouse> warehouses;
	private List<PersonRole> roleList;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getSysPwd() {
		return sysPwd;
	}

	public void setSysPwd(String sysPwd) {
		this.sysPwd = sysPwd;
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

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getStartWorkTime() {
		return startWorkTime;
	}

	public void setStartWorkTime(String startWorkTime) {
		this.startWorkTime = startWorkTime;
	}

	public String getOffWorkTime() {
		return offWorkTime;
	}

	public void setOffWorkTime(String offWorkTime) {
		this.offWorkTime = offWorkTime;
	}

	public String getSuperiorId() {
		return superiorId;
	}

	public void setSuperiorId(String superiorId) {
		this.superiorId = superiorId;
	}

	public String getSuperiorName() {
		return superiorName;
	}

	public void setSuperiorName(String superiorName) {
		this.superiorName = superiorName;
	}

	public String getRelCustomerId() {
		return relCustomerId;
	}

	public void setRelCustomerId(String relCustomerId) {
		this.relCustomerId = relCustomerId;
	}

	public String getRelStoreId() {
		return relStoreId;
	}

	public void setRelStoreId(String relStoreId) {
		this.relStoreId = relStoreId;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public List<SimpleWarehouse> getWarehouses() {
		return warehouses;
	}

	public void setWarehouses(List<SimpleWarehouse> warehouses) {
		this.warehouses = warehouses;
	}

	public List<PersonRole> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<PersonRole> roleList) {
		this.roleList = roleList;
	}
}
