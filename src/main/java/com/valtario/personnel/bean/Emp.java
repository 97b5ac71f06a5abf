/*
 * Carries one employee's personnel record as plain fields with getters and setters, covering
 * identity, organisation, education, contact details, pay and working hours. It is Serializable,
 * so a whole record can be put in an Intent extra or Bundle. Several values come as a code field
 * plus a matching name field, such as sex and sexName; each setter stores its value alone and
 * never keeps such pairs in step. Dates and times are held as unparsed Strings, so no format or
 * range is checked here.
 */
package com.valtario.personnel.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 人员档案（个人资料），basicSalary 为基本工资
 */
public class Emp implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization keeps accepting older serialized records after fields are
	 * added or removed, leaving any field that is absent from the stream at its default.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String empName;
	/**
	 * sex and sexName are set separately; updating one leaves the other unchanged.
	 */
	private String sex;
	private String sexName;
	/**
	 * userType and userTypeName follow the same pattern and are independent fields.
	 */
	private String userType;
	private String userTypeName;
	/**
	 * empOrg with empOrgName, and superiorId with superiorName, are likewise separate values that
	 * callers must set together.
	 */
	private String empOrg;
	private String empOrgName;
	private String superiorId;
	private String superiorName;
	private String jobTitle;
	private String jobStatus;
	private String employment;
	/**
	 * Kept as text exactly as received; no date format is enforced.
	 */
	private String contractExpireDate;
	private String idCard;
	private String birthDay;
	private String nation;
	private String hometown;
	private String maritalStatus;
	private String political;
	/**
	 * education and educationName form another code and name pair that is set independently.
	 */
	private String education;
	private String educationName;
	private String school;
	private String science;
	/**
	 * mobilePhone, workPhone and email are free text; no format check happens on set.
	 */
	private String mobilePhone;
	private String workPhone;
	private String email;
	private String address;
	/**
	 * BigDecimal keeps exact decimal amounts, so 4500.50 stays 4500.50 rather than a binary
	 * approximation; the field is null until set.
	 */
	private BigDecimal basicSalary;
	private String payrollBank;
	private String payrollCard;
	/**
	 * takeOfficeDate and leavingDate are plain text, with no check that one comes before the
	 * other.
	 */
	private String takeOfficeDate;
	private String leavingDate;
	/**
	 * startWorkTime and offWorkTime are also plain text, so any comparison or duration math must
	 * parse them first.
	 */
	private String startWorkTime;
	private String offWorkTime;
	/**
	 * Held as a String, not as image data.
	 */
	private String headPortrait;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserTypeName() {
		return userTypeName;
	}

	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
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

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getEmployment() {
		return employment;
	}

	public void setEmployment(String employment) {
		this.employment = employment;
	}

	public String getContractExpireDate() {
		return contractExpireDate;
	}

	public void setContractExpireDate(String contractExpireDate) {
		this.contractExpireDate = contractExpireDate;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getPolitical() {
		return political;
	}

	public void setPolitical(String political) {
		this.political = political;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getEducationName() {
		return educationName;
	}

	public void setEducationName(String educationName) {
		this.educationName = educationName;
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

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public BigDecimal getBasicSalary() {
		return basicSalary;
	}

	/**
	 * BigDecimal is immutable, so keeping the caller's instance means later code cannot alter the
	 * stored salary through it.
	 */
	public void setBasicSalary(BigDecimal basicSalary) {
		this.basicSalary = basicSalary;
	}

	public String getPayrollBank() {
		return payrollBank;
	}

	public void setPayrollBank(String payrollBank) {
		this.payrollBank = payrollBank;
	}

	public String getPayrollCard() {
		return payrollCard;
	}

	public void setPayrollCard(String payrollCard) {
		this.payrollCard = payrollCard;
	}

	public String getTakeOfficeDate() {
		return takeOfficeDate;
	}

	public void setTakeOfficeDate(String takeOfficeDate) {
		this.takeOfficeDate = takeOfficeDate;
	}

	public String getLeavingDate() {
		return leavingDate;
	}

	public void setLeavingDate(String leavingDate) {
		this.leavingDate = leavingDate;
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

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}
}
