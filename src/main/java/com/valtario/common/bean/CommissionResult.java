/*
 * Summarises commission for one employee in one period. It holds the employee and organisation ids
 * and names, a status, basic salary, commission total and summed quantity, price and gross profit,
 * plus two lists of detail lines. The sums are stored as given and are not computed from the
 * detail lines here.
 */
package com.valtario.common.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommissionResult {
    private String empId;
    private String empName;
    private String orgId;
    private String orgName;
    /**
     * A free-form string; no period format is checked here.
     */
    private String period;
    private String statusId;//提成单状态
    /**
     * The amounts are null until set, not zero, so callers adding them must handle null.
     */
    private BigDecimal basicSalary;
    private BigDecimal commissionTotal;
    private BigDecimal qtySum;
    private BigDecimal priceSum;
    private BigDecimal grossSum; //累计毛利
    /**
     * Starts as an empty list, so the getter returns non-null unless a setter passes null.
     */
    private List<CommissionResultDetail> commissionResultDetails = new ArrayList<>();
    /**
     * A second list of the same type, kept apart from commissionResultDetails; changing one never
     * touches the other.
     */
    private List<CommissionResultDetail> commissionResultDetailList = new ArrayList<>();

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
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

    public BigDecimal getBasicSalary() {
        return basicSalary;
    }

    public void setBasicSalary(BigDecimal basicSalary) {
        this.basicSalary = basicSalary;
    }

    public BigDecimal getCommissionTotal() {
        return commissionTotal;
    }

    public void setCommissionTotal(BigDecimal commissionTotal) {
        this.commissionTotal = commissionTotal;
    }

    public BigDecimal getQtySum() {
        return qtySum;
    }

    public void setQtySum(BigDecimal qtySum) {
        this.qtySum = qtySum;
    }

    public BigDecimal getPriceSum() {
        return priceSum;
    }

    public void setPriceSum(BigDecimal priceSum) {
        this.priceSum = priceSum;
    }

    public BigDecimal getGrossSum() {
        return grossSum;
    }

    public void setGrossSum(BigDecimal grossSum) {
        this.grossSum = grossSum;
    }

    public List<CommissionResultDetail> getCommissionResultDetailList() {
        return commissionResultDetailList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    public void setCommissionResultDetailList(List<CommissionResultDetail> commissionResultDetailList) {
        this.commissionResultDetailList = commissionResultDetailList;
    }

    public List<CommissionResultDetail> getCommissionResultDetails() {
        return commissionResultDetails;
    }

    public void setCommissionResultDetails(List<CommissionResultDetail> commissionResultDetails) {
        this.commissionResultDetails = commissionResultDetails;
    }
}
