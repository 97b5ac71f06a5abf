/*
 * Describes one social insurance record for an employee: the insurance type as an id and a name,
 * the amounts paid by the employer and by the employee, the period it is valid and a remark. Every
 * accessor is a plain get or set with no derived values, so a total contribution, for instance,
 * must be computed by the caller from the two amounts.
 */
package com.valtario.personnel.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @description 员工社会保险实体Bean
 */
public class HrSocialInsurance implements Serializable {
    /**
     * Serializable without a declared serialVersionUID, so the id that Java computes changes with
     * any field change and breaks reading copies serialized earlier.
     */
    private String id;            //ID
    private String empId;         //员工ID
    private String empName;       //员工名称
    /**
     * The type id and its name are separate fields, and the setters never keep them in step.
     */
    private String socialInsuranceTypeId; //保险类别ID
    private String socialInsuranceType; //保险类别
    /**
     * Exact decimals that are null until set; for example, 300.00 and 100.00 add to exactly 400.00
     * with BigDecimal.add.
     */
    private BigDecimal companyPayment; //单位缴费金额
    private BigDecimal personPayment; //个人缴费金额
    /**
     * startDate and endDate are unparsed text; nothing checks that the start comes before the end.
     */
    private String startDate;     //保险时效开始时间
    private String endDate;       //保险时效结束时间
    private String remark;        //备注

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

    public String getSocialInsuranceTypeId() {
        return socialInsuranceTypeId;
    }

    public void setSocialInsuranceTypeId(String socialInsuranceTypeId) {
        this.socialInsuranceTypeId = socialInsuranceTypeId;
    }

    public String getSocialInsuranceType() {
        return socialInsuranceType;
    }

    public void setSocialInsuranceType(String socialInsuranceType) {
        this.socialInsuranceType = socialInsuranceType;
    }

    public BigDecimal getCompanyPayment() {
        return companyPayment;
    }

    public void setCompanyPayment(BigDecimal companyPayment) {
        this.companyPayment = companyPayment;
    }

    public BigDecimal getPersonPayment() {
        return personPayment;
    }

    public void setPersonPayment(BigDecimal personPayment) {
        this.personPayment = personPayment;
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
