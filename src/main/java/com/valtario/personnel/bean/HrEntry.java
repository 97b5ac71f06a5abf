/*
 * Carries one onboarding application: the applicant's personal details, the target organisation
 * and position, the probation and salary terms, the chosen approval flow and the application's
 * status. It is Serializable, so the whole form can be written to an Intent extra or Bundle. Most
 * choices are stored twice, once as an id and once as display text, for example cardTypeId with
 * cardType; the setters never keep these pairs in step. Dates remain unparsed text.
 */
package com.valtario.personnel.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 人力入职申请
 */
public class HrEntry implements Serializable {
	/**
	 * Fixed at 1L, so forms serialized before a field was added or removed still deserialize, with
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String id;//申请单号
	private String empId;//员工编号
	private String empName;//姓名
	private String sex;//性别
	/**
	 * sexid and sex, like the other id and text pairs below, are written independently, so callers
	 * must set both.
	 */
	private String sexid;//性别ID
	private String birthday;//出生日期
	private String cardType;//证件类型
	private String cardTypeId;//证件类型ID
	private String cardId;//证件号
	private String maritalStatus;//婚姻状况
	private String maritalStatusId;//婚姻状况ID
	private String educationBackground;//教育背景
	private String educationBackgroundId;//教育背景ID
	private String school;//毕业学校
	private String science;//毕业专业
	/**
	 * applicationDate and enteyDate are unparsed strings; nothing checks their format or their
	 * order.
	 */
	private String applicationDate;//申请日期
	private String orgId;//组织机构ID
	private String orgName;//组织机构
	private String position;//职位
	private String enteyDate;//预计入职日期
	/**
	 * Stored as a BigDecimal count of months, so a fractional value such as 1.5 can be
	 * represented; it is null until set.
	 */
	private BigDecimal tryTime;//试用期(月)
	/**
	 * trySalary and officialSalary are exact decimals with no rule here tying one to the other;
	 * both start as null.
	 */
	private BigDecimal trySalary;//试用期工资
	private BigDecimal officialSalary;//转正工资
	/**
	 * userFlow and userFlowName are set separately, so changing the id alone leaves the old label
	 * in place.
	 */
	private String userFlow;//审批流程ID
	private String userFlowName;//审批流程
	private String mobilePhone;//移动电话
	/**
	 * A primitive int, so a new entry reads 0 until a status is set, while statusName starts as
	 * null; neither value is derived from the other.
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexid() {
		return sexid;
	}

	public void setSexid(String sexid) {
		this.sexid = sexid;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardTypeId() {
		return cardTypeId;
	}

	public void setCardTypeId(String cardTypeId) {
		this.cardTypeId = cardTypeId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getMaritalStatusId() {
		return maritalStatusId;
	}

	public void setMaritalStatusId(String maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}

	public String getEducationBackground() {
		return educationBackground;
	}

	public void setEducationBackground(String educationBackground) {
		this.educationBackground = educationBackground;
	}

	public String getEducationBackgroundId() {
		return educationBackgroundId;
	}

	public void setEducationBackgroundId(String educationBackgroundId) {
		this.educationBackgroundId = educationBackgroundId;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getScience() {
		return science;
	}

	public void setScience(String science) {
		this.science = science;
	}

	public String getApplicationDate() {
		return applicationDate;
	}

	public void setApplicationDate(String applicationDate) {
		this.applicationDate = applicationDate;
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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getEnteyDate() {
		return enteyDate;
	}

	public void setEnteyDate(String enteyDate) {
		this.enteyDate = enteyDate;
	}

	public BigDecimal getTryTime() {
		return tryTime;
	}

	/**
	 * BigDecimal is immutable, so keeping the caller's instance is enough; later code cannot
	 * change this field through it.
	 */
	public void setTryTime(BigDecimal tryTime) {
		this.tryTime = tryTime;
	}

	public BigDecimal getTrySalary() {
		return trySalary;
	}

	public void setTrySalary(BigDecimal trySalary) {
		this.trySalary = trySalary;
	}

	public BigDecimal getOfficialSalary() {
		return officialSalary;
	}

	public void setOfficialSalary(BigDecimal officialSalary) {
		this.officialSalary = officialSalary;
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

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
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
