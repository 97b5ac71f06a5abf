/*
 * Serializable customer record with about forty independent fields. It covers names and type
 * codes, contact and location strings, sales, channel and billing ids, credit and balance amounts,
 * legal and bank details, and business-profile text. All fields start null and have a plain getter
 * and setter. The class does no validation or computation, and no field is derived from another.
 * Amounts use BigDecimal and the credit period uses Integer, so any of them may be null.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 客户
 */
public class Customer implements Serializable {

	/**
	 * Fixed at 1L, so changing the field list keeps older serialized copies readable; missing
	 * fields are left null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The id is a String and is compared with equals, not ==.
	 */
	private String id;
	private String customerName;
	private String customerShortName;
	/**
	 * Type, level and category are free strings; any value, including null, is accepted.
	 */
	private String customerType;
	private String customerLevel;
	private String categoryName;
	private String linkman;
	private String address;
	private String phone;
	private String telNo;
	private String fax;
	private String email;
	/**
	 * salesTypeId and salesType are stored separately; setting one leaves the other untouched.
	 */
	private String salesTypeId;
	private String salesType;
	/**
	 * areaName, province, city and address are independent strings; nothing here joins them into
	 * one full address.
	 */
	private String areaName;
	private String relationType;
	private String province;
	private String city;
	private String orgName;
	/**
	 * billCorpId and channelId are ids kept as strings with no lookup in this class.
	 */
	private String billCorpId;
	private String channelId;
	private String dealerName;
	private String customerCreditGrade;
	/**
	 * BigDecimal keeps exact decimal values. Compare amounts with compareTo, because equals also
	 * compares scale: new BigDecimal("1.0").equals(new BigDecimal("1.00")) is false, while
	 * compareTo returns 0.
	 */
	private BigDecimal customerCredits;
	/**
	 * A boxed Integer that is null until set; auto-unboxing a null into an int throws
	 * NullPointerException, so check it before arithmetic.
	 */
	private Integer creditDays;
	/**
	 * accountBalance, advanceAmount, amount, sumBalance and tax are each set on their own;
	 * sumBalance is not computed from the others here.
	 */
	private BigDecimal accountBalance;
	private BigDecimal advanceAmount;
	private BigDecimal amount;
	private BigDecimal sumBalance;
	private BigDecimal tax;
	/**
	 * Legal person, licence, tax number and bank details are plain strings with no format checks.
	 */
	private String legalPerson;
	private String businessLicense;
	private String taxNo;
	private String bankName;
	private String bankCard;
	/**
	 * Budget, registered funds and annual volume are nullable BigDecimal values, like the amounts
	 * above.
	 */
	private BigDecimal yearBudget;
	private BigDecimal regFunds;
	private BigDecimal annualVolume;
	/**
	 * Industry, products, staff scale and intent fields are free text.
	 */
	private String industry;
	private String operateProduct;
	private String empScale;
	private String intent;
	private String intentPart;
	/**
	 * receiveInfo is one string; the class does not split it into parts.
	 */
	private String receiveInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerShortName() {
		return customerShortName;
	}

	public void setCustomerShortName(String customerShortName) {
		this.customerShortName = customerShortName;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getCustomerLevel() {
		return customerLevel;
	}

	public void setCustomerLevel(String customerLevel) {
		this.customerLevel = customerLevel;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSalesTypeId() {
		return salesTypeId;
	}

	public void setSalesTypeId(String salesTypeId) {
		this.salesTypeId = salesTypeId;
	}

	public String getSalesType() {
		return salesType;
	}

	public void setSalesType(String salesType) {
		this.salesType = salesType;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getBillCorpId() {
		return billCorpId;
	}

	public void setBillCorpId(String billCorpId) {
		this.billCorpId = billCorpId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getCustomerCreditGrade() {
		return customerCreditGrade;
	}

	public void setCustomerCreditGrade(String customerCreditGrade) {
		this.customerCreditGrade = customerCreditGrade;
	}

	/**
	 * Returns the stored instance; BigDecimal is immutable, so callers cannot change this record
	 * through it.
	 */
	public BigDecimal getCustomerCredits() {
		return customerCredits;
	}

	public void setCustomerCredits(BigDecimal customerCredits) {
		this.customerCredits = customerCredits;
	}

	public Integer getCreditDays() {
		return creditDays;
	}

	/**
	 * Accepts null, which clears the credit period.
	 */
	public void setCreditDays(Integer creditDays) {
		this.creditDays = creditDays;
	}

	public BigDecimal getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(BigDecimal accountBalance) {
		this.accountBalance = accountBalance;
	}

	public BigDecimal getAdvanceAmount() {
		return advanceAmount;
	}

	public void setAdvanceAmount(BigDecimal advanceAmount) {
		this.advanceAmount = advanceAmount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getSumBalance() {
		return sumBalance;
	}

	public void setSumBalance(BigDecimal sumBalance) {
		this.sumBalance = sumBalance;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public void setLegalPerson(String legalPerson) {
		this.legalPerson = legalPerson;
	}

	public String getBusinessLicense() {
		return businessLicense;
	}

	public void setBusinessLicense(String businessLicense) {
		this.businessLicense = businessLicense;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public BigDecimal getYearBudget() {
		return yearBudget;
	}

	public void setYearBudget(BigDecimal yearBudget) {
		this.yearBudget = yearBudget;
	}

	public BigDecimal getRegFunds() {
		return regFunds;
	}

	public void setRegFunds(BigDecimal regFunds) {
		this.regFunds = regFunds;
	}

	public BigDecimal getAnnualVolume() {
		return annualVolume;
	}

	public void setAnnualVolume(BigDecimal annualVolume) {
		this.annualVolume = annualVolume;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getOperateProduct() {
		return operateProduct;
	}

	public void setOperateProduct(String operateProduct) {
		this.operateProduct = operateProduct;
	}

	public String getEmpScale() {
		return empScale;
	}

	public void setEmpScale(String empScale) {
		this.empScale = empScale;
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public String getIntentPart() {
		return intentPart;
	}

	public void setIntentPart(String intentPart) {
		this.intentPart = intentPart;
	}

	public String getReceiveInfo() {
		return receiveInfo;
	}

	public void setReceiveInfo(String receiveInfo) {
		this.receiveInfo = receiveInfo;
	}
}
