/*
 * Holds one line of a budget as a serializable bean: the cost item it covers, a base type and
 * planned share, the same family of BigDecimal amounts that Budget carries, and a reference back
 * to its owning Budget. Every member is a plain getter or setter that stores or returns a value
 * unchanged. Totals across lines, the shares and the amounts are therefore kept consistent only by
 * callers.
 */
package com.valtario.finance.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 预算明细
 */
public class BudgetDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;//预算明细表id
    private BigDecimal finishedAmount;//完成金额
    private String remark;//备注
    private String baseType;//基准类型
    /**
     * Stored as given, with no range or scale check. Nothing here checks that the shares of the
     * lines under one Budget add up to any total.
     */
    private BigDecimal basePoint;//计划占比
    /**
     * costType and outCostType each have a separate name field, and setting the id does not
     * refresh that name.
     */
    private String costType;//费用项目
    private String costTypeName;
    private String outCostType;//内部费用
    private String outCostTypeName;
    private BigDecimal verAmount;//验证金额
    /**
     * These amounts are separate from the Budget's own amount fields, so changing a line's value
     * does not change the parent's total. Each one starts null rather than zero.
     */
    private BigDecimal amount;//总预算额
    private BigDecimal outAmount;//已经转出包括占用的预算额
    private BigDecimal inAmount;//已经接收的预算额
    private BigDecimal relAmount;//关联预算额
    private BigDecimal factAmount;//实际发生额
    private BigDecimal lockAmount;//锁定预算额
    private BigDecimal applyAmount;//申请金额
    private BigDecimal balance;//可用预算额
    private BigDecimal initialBalance;//期初额
    private BigDecimal closingBalance;//期末额
    /**
     * Back-reference to the owning Budget, set only through setParentObj; Budget.setBudgetDetails
     * does not fill it. Because Budget also holds its details, serializing either side writes the
     * whole graph. Java serialization restores the shared objects as one cycle rather than
     * duplicating them.
     */
    private Budget parentObj;

    public Budget getParentObj() {
        return parentObj;
    }

    public void setParentObj(Budget parentObj) {
        this.parentObj = parentObj;
    }

    /**
     * Neither equals nor hashCode is overridden, so two detail objects with the same id count as
     * different elements in a list or set.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public BigDecimal getBasePoint() {
        return basePoint;
    }

    public void setBasePoint(BigDecimal basePoint) {
        this.basePoint = basePoint;
    }

    public String getCostType() {
        return costType;
    }

    public void setCostType(String costType) {
        this.costType = costType;
    }

    public String getCostTypeName() {
        return costTypeName;
    }

    public void setCostTypeName(String costTypeName) {
        this.costTypeName = costTypeName;
    }

    public String getOutCostType() {
        return outCostType;
    }

    public void setOutCostType(String outCostType) {
        this.outCostType = outCostType;
    }

    public String getOutCostTypeName() {
        return outCostTypeName;
    }

    public void setOutCostTypeName(String outCostTypeName) {
        this.outCostTypeName = outCostTypeName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getInitialBalance() {
        return initialBalance;
    }

    public void setInitialBalance(BigDecimal initialBalance) {
        this.initialBalance = initialBalance;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getOutAmount() {
        return outAmount;
    }

    public void setOutAmount(BigDecimal outAmount) {
        this.outAmount = outAmount;
    }

    public BigDecimal getInAmount() {
        return inAmount;
    }

    public void setInAmount(BigDecimal inAmount) {
        this.inAmount = inAmount;
    }

    public BigDecimal getRelAmount() {
        return relAmount;
    }

    public void setRelAmount(BigDecimal relAmount) {
        this.relAmount = relAmount;
    }

    public BigDecimal getFactAmount() {
        return factAmount;
    }

    public void setFactAmount(BigDecimal factAmount) {
        this.factAmount = factAmount;
    }

    public BigDecimal getApplyAmount() {
        return applyAmount;
    }

    public void setApplyAmount(BigDecimal applyAmount) {
        this.applyAmount = applyAmount;
    }

    public BigDecimal getLockAmount() {
        return lockAmount;
    }

    public void setLockAmount(BigDecimal lockAmount) {
        this.lockAmount = lockAmount;
    }

    public BigDecimal getVerAmount() {
        return verAmount;
    }

    public void setVerAmount(BigDecimal verAmount) {
        this.verAmount = verAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getFinishedAmount() {
        return finishedAmount;
    }

    public void setFinishedAmount(BigDecimal finishedAmount) {
        this.finishedAmount = finishedAmount;
    }

    public BigDecimal getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(BigDecimal closingBalance) {
        this.closingBalance = closingBalance;
    }
}
