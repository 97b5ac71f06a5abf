/*
 * A serializable holder for one customer's credit-period figures: two date strings, several
 * BigDecimal money fields, and a credit-day count with its unit. Each getter returns its field as
 * stored and each setter replaces it, so unset fields read back as null and callers must check
 * before doing arithmetic. Nothing here computes or validates how the amounts relate to each
 * other; that is left to the code that fills and reads the object.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 客户超信账期
 */
public class CustomerAmount implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape, and adding,
     * removing or retyping a field changes that identity for serialized instances.
     */
    private String id;
    private String customerName;
    /**
     * Dates are kept as strings rather than Date values, so their format is whatever the producer
     * writes, and no parsing or ordering check happens here.
     */
    private String currentAccountDate;
    private String endAccountDate;
    private BigDecimal currentAmount;
    private BigDecimal previousBalance;
    private BigDecimal orderDemandAmount;
    private BigDecimal amount;
    private BigDecimal fixedAmount;
    private BigDecimal tempAmount;
    private String creditDayUnit;
    /**
     * Integer rather than int, so an unset day count reads as null instead of 0.
     */
    private Integer creditDays;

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

    public String getCurrentAccountDate() {
        return currentAccountDate;
    }

    public void setCurrentAccountDate(String currentAccountDate) {
        this.currentAccountDate = currentAccountDate;
    }

    public String getEndAccountDate() {
        return endAccountDate;
    }

    public void setEndAccountDate(String endAccountDate) {
        this.endAccountDate = endAccountDate;
    }

    public BigDecimal getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(BigDecimal currentAmount) {
        this.currentAmount = currentAmount;
    }

    public BigDecimal getPreviousBalance() {
        return previousBalance;
    }

    public void setPreviousBalance(BigDecimal previousBalance) {
        this.previousBalance = previousBalance;
    }

    public BigDecimal getOrderDemandAmount() {
        return orderDemandAmount;
    }

    public void setOrderDemandAmount(BigDecimal orderDemandAmount) {
        this.orderDemandAmount = orderDemandAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(BigDecimal fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public BigDecimal getTempAmount() {
        return tempAmount;
    }

    public void setTempAmount(BigDecimal tempAmount) {
        this.tempAmount = tempAmount;
    }

    public Integer getCreditDays() {
        return creditDays;
    }

    public void setCreditDays(Integer creditDays) {
        this.creditDays = creditDays;
    }

    public String getCreditDayUnit() {
        return creditDayUnit;
    }

    public void setCreditDayUnit(String creditDayUnit) {
        this.creditDayUnit = creditDayUnit;
    }
}
