/*
 * A plain serializable data holder for one detail row: an organization id and name, an integer
 * column number, twenty numbered decimal value slots, a remark, and a link back to its owning
 * DisplayCheck. Every field starts as null, and each setter stores its argument as given, with no
 * checks, copying or cross-field logic. Callers fill the row with setter calls in any order and
 * read the same references back, so which slots carry meaning is decided entirely by the code that
 * uses it.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No serialVersionUID is declared, so the serialization stream id is computed from the class
 * shape, and adding, removing or retyping a field makes previously serialized rows unreadable.
 */
public class DisplayCheckDetail  implements Serializable {
	/**
	 * Because this is a normal field, it is written out with the row during Java serialization, so
	 * when it is set the referenced object must itself be Serializable or writing the row throws
	 * NotSerializableException.
	 */
	private DisplayCheck parentObj;
	private String orgId;
	private String orgName;
	/**
	 * Boxed Integer, so it can be null; unboxing it, for example colNo + 1 or a switch on it,
	 * throws NullPointerException while it is unset.
	 */
	private Integer colNo;
	/**
	 * First of twenty interchangeable decimal slots; nothing in the class gives them meaning, so
	 * the number in the name is the only link to whatever a caller maps onto it.
	 */
	private BigDecimal paramName1;
	private BigDecimal paramName2;
	private BigDecimal paramName3;
	private BigDecimal paramName4;
	private BigDecimal paramName5;
	private BigDecimal paramName6;
	private BigDecimal paramName7;
	private BigDecimal paramName8;
	private BigDecimal paramName9;
	private BigDecimal paramName10;
	private BigDecimal paramName11;
	private BigDecimal paramName12;
	private BigDecimal paramName13;
	private BigDecimal paramName14;
	private BigDecimal paramName15;
	private BigDecimal paramName16;
	private BigDecimal paramName17;
	private BigDecimal paramName18;
	private BigDecimal paramName19;
	/**
	 * The set is fixed at twenty, so a twenty-first value needs a new field plus its getter and
	 * setter.
	 */
	private BigDecimal paramName20;
	private String remark;

	public DisplayCheck getParentObj() {
		return parentObj;
	}

	public void setParentObj(DisplayCheck parentObj) {
		this.parentObj = parentObj;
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

	public Integer getColNo() {
		return colNo;
	}

	public void setColNo(Integer colNo) {
		this.colNo = colNo;
	}

	/**
	 * Returns null until setParamName1 has been called, and BigDecimal arithmetic such as
	 * total.add(getParamName1()) throws NullPointerException on that null, so callers must check
	 * first.
	 */
	public BigDecimal getParamName1() {
		return paramName1;
	}

	public void setParamName1(BigDecimal paramName1) {
		this.paramName1 = paramName1;
	}

	/**
	 * BigDecimal.equals also compares scale, so 2.0 and 2.00 are not equal while compareTo returns
	 * 0; compare slot values with compareTo.
	 */
	public BigDecimal getParamName2() {
		return paramName2;
	}

	public void setParamName2(BigDecimal paramName2) {
		this.paramName2 = paramName2;
	}

	public BigDecimal getParamName3() {
		return paramName3;
	}

	public void setParamName3(BigDecimal paramName3) {
		this.paramName3 = paramName3;
	}

	public BigDecimal getParamName4() {
		return paramName4;
	}

	public void setParamName4(BigDecimal paramName4) {
		this.paramName4 = paramName4;
	}

	public BigDecimal getParamName5() {
		return paramName5;
	}

	public void setParamName5(BigDecimal paramName5) {
		this.paramName5 = paramName5;
	}

	public BigDecimal getParamName6() {
		return paramName6;
	}

	public void setParamName6(BigDecimal paramName6) {
		this.paramName6 = paramName6;
	}

	public BigDecimal getParamName7() {
		return paramName7;
	}

	public void setParamName7(BigDecimal paramName7) {
		this.paramName7 = paramName7;
	}

	public BigDecimal getParamName8() {
		return paramName8;
	}

	public void setParamName8(BigDecimal paramName8) {
		this.paramName8 = paramName8;
	}

	public BigDecimal getParamName9() {
		return paramName9;
	}

	public void setParamName9(BigDecimal paramName9) {
		this.paramName9 = paramName9;
	}

	public BigDecimal getParamName10() {
		return paramName10;
	}

	public void setParamName10(BigDecimal paramName10) {
		this.paramName10 = paramName10;
	}

	public BigDecimal getParamName11() {
		return paramName11;
	}

	public void setParamName11(BigDecimal paramName11) {
		this.paramName11 = paramName11;
	}

	public BigDecimal getParamName12() {
		return paramName12;
	}

	public void setParamName12(BigDecimal paramName12) {
		this.paramName12 = paramName12;
	}

	public BigDecimal getParamName13() {
		return paramName13;
	}

	public void setParamName13(BigDecimal paramName13) {
		this.paramName13 = paramName13;
	}

	public BigDecimal getParamName14() {
		return paramName14;
	}

	public void setParamName14(BigDecimal paramName14) {
		this.paramName14 = paramName14;
	}

	public BigDecimal getParamName15() {
		return paramName15;
	}

	public void setParamName15(BigDecimal paramName15) {
		this.paramName15 = paramName15;
	}

	public BigDecimal getParamName16() {
		return paramName16;
	}

	public void setParamName16(BigDecimal paramName16) {
		this.paramName16 = paramName16;
	}

	public BigDecimal getParamName17() {
		return paramName17;
	}

	public void setParamName17(BigDecimal paramName17) {
		this.paramName17 = paramName17;
	}

	public BigDecimal getParamName18() {
		return paramName18;
	}

	public void setParamName18(BigDecimal paramName18) {
		this.paramName18 = paramName18;
	}

	public BigDecimal getParamName19() {
		return paramName19;
	}

	public void setParamName19(BigDecimal paramName19) {
		this.paramName19 = paramName19;
	}

	public BigDecimal getParamName20() {
		return paramName20;
	}

	public void setParamName20(BigDecimal paramName20) {
		this.paramName20 = paramName20;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Free text kept apart from the numeric slots; a null argument is stored as null.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
