/*
 * Holds one budget record as a plain serializable bean: identifiers, period, approval and status
 * fields, a set of BigDecimal amounts, and a list of BudgetDetail lines. Each field is read and
 * written only through its getter and setter. No method computes, validates or links any value, so
 * amounts, rates, names and the detail list stay consistent only when whoever fills the bean keeps
 * them so. The detail list starts empty rather than null and can be replaced as a whole through
 * setBudgetDetails.
 */
package com.valtario.finance.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预算
 */
public class Budget implements Serializable {
    /**
     * Fixed at 1L. Changing it makes Java serialization reject streams written with the old value.
     * Adding or removing fields under the same value still deserializes, with missing fields left
     * at their defaults.
     */
    private static final long serialVersionUID = 1L;
    private String id;//预算表id
    private BigDecimal taskAmount;//任务金额
    private BigDecimal finishedAmount;//完成金额
    /**
     * Held as text and never derived here. Setting finishedAmount or taskAmount leaves this
     * unchanged, so callers must recompute it. For example, 80 finished against a task of 200
     * gives a ratio of 0.4, and how that ratio is written into the string is left to the caller.
     */
    private String finishedRate; //完成率 =  完成金额 / 任务累积金额
    private String budgetYear; //年份，四位
    /**
     * Zero padding matters if months are compared or sorted as strings: "09" sorts before "10",
     * whereas "9" would sort after it.
     */
    private String budgetMonth; //月份，两位，01, 02 . . .
    private String relBudgetId;//关联预算ID
    private String relOutBudgetId;//外部预算ID
    private BigDecimal relAmount;//关联预算额
    private String budgetType;
    private String budgetPeriodType;//预算周期
    /**
     * isCumulate and isStop are strings, not booleans. The setters accept any text, null included,
     * so readers must decide how to treat null or unexpected values.
     */
    private String isCumulate;//是否累计
    private String isStop;
    /**
     * Id and name pairs such as empId/empName, checkEmp/checkEmpName and statusId/statusName are
     * independent fields. Setting one never updates the other, so a changed id leaves a stale name
     * until the caller sets it too.
     */
    private String empId;
    private String empName;
    private String relBudgetType;
    private String relBudgetBase;
    private String budgetFrom; //预算来源
    private String budgetFromName;
    /**
     * Like every BigDecimal amount below, this starts null rather than zero. Arithmetic such as
     * amount.subtract(outAmount) therefore throws NullPointerException unless each operand has
     * been set.
     */
    private BigDecimal verAmount;//验证金额
    private BigDecimal amount;//总预算额
    private BigDecimal outAmount;//已经转出包括占用的预算额
    private BigDecimal inAmount;//已经接收的预算额
    private BigDecimal factAmount;//实际发生额
    private BigDecimal lockAmount;//锁定预算额
    private BigDecimal applyAmount;//申请金额
    /**
     * Stored, not computed. No code here ties balance to amount, inAmount, outAmount, lockAmount
     * or factAmount, so changing any of those leaves this value as it was.
     */
    private BigDecimal balance;//可用预算额
    private BigDecimal initialBalance;//期初额
    private BigDecimal closingBalance;//期末额
    private String budgetName;//预算名称
    private String relBudgetTypeName;
    private String budgetTypeName;
    private String statusId;
    private String statusName;
    private String approveEmp;
    private String approveEmpName;
    /**
     * Date fields are mutable, and the getters and setters hand over the same object. Changing a
     * returned Date also changes this bean, and a Date passed to a setter stays shared with the
     * caller.
     */
    private Date budgetDate;
    private String budgetPeriodTypeName;
    private String rejectReason;//审核不通过原因
    private String checkEmp;//审核人Employee
    private String checkEmpName;//名字
    private String checkOpinion; //reject | pass
    private String remark;//备注
    private String budgetMonthData;
    private Date checkTime;
    /**
     * Initialized to an empty ArrayList so that a new bean's getter returns a usable list instead
     * of null. setBudgetDetails can still store null or another list.
     */
    private List<BudgetDetail> budgetDetails = new ArrayList<>();
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelOutBudgetId() {
        return relOutBudgetId;
    }

    public void setRelOutBudgetId(String relOutBudgetId) {
        this.relOutBudgetId = relOutBudgetId;
    }

    public String getRelBudgetId() {
        return relBudgetId;
    }

    public void setRelBudgetId(String relBudgetId) {
        this.relBudgetId = relBudgetId;
    }

    public String getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(String budgetType) {
        this.budgetType = budgetType;
    }

    public String getRelBudgetType() {
        return relBudgetType;
    }

    public void setRelBudgetType(String relBudgetType) {
        this.relBudgetType = relBudgetType;
    }

    public String getRelBudgetTypeName() {
        return relBudgetTypeName;
    }

    public void setRelBudgetTypeName(String relBudgetTypeName) {
        this.relBudgetTypeName = relBudgetTypeName;
    }

    public String getBudgetTypeName() {
        return budgetTypeName;
    }

    public void setBudgetTypeName(String budgetTypeName) {
        this.budgetTypeName = budgetTypeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getBudgetPeriodTypeName() {
        return budgetPeriodTypeName;
    }

    public void setBudgetPeriodTypeName(String budgetPeriodTypeName) {
        this.budgetPeriodTypeName = budgetPeriodTypeName;
    }

    public String getBudgetFrom() {
        return budgetFrom;
    }

    public void setBudgetFrom(String budgetFrom) {
        this.budgetFrom = budgetFrom;
    }

    public String getBudgetFromName() {
        return budgetFromName;
    }

    public void setBudgetFromName(String budgetFromName) {
        this.budgetFromName = budgetFromName;
    }

    public String getRelBudgetBase() {
        return relBudgetBase;
    }

    public void setRelBudgetBase(String relBudgetBase) {
        this.relBudgetBase = relBudgetBase;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes this
     * budget directly.
     */
    public List<BudgetDetail> getBudgetDetails() {
        return budgetDetails;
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

    public String getBudgetName() {
        return budgetName;
    }

    public void setBudgetName(String budgetName) {
        this.budgetName = budgetName;
    }

    public String getApproveEmp() {
        return approveEmp;
    }

    public void setApproveEmp(String approveEmp) {
        this.approveEmp = approveEmp;
    }

    public String getApproveEmpName() {
        return approveEmpName;
    }

    public void setApproveEmpName(String approveEmpName) {
        this.approveEmpName = approveEmpName;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public Date getBudgetDate() {
        return budgetDate;
    }

    public void setBudgetDate(Date budgetDate) {
        this.budgetDate = budgetDate;
    }

    public String getBudgetMonth() {
        return budgetMonth;
    }

    /**
     * Stores the value as given, with no padding or range check, so a caller passing "3" or "13"
     * gets exactly that.
     */
    public void setBudgetMonth(String budgetMonth) {
        this.budgetMonth = budgetMonth;
    }

    public BigDecimal getTaskAmount() {
        return taskAmount;
    }

    public void setTaskAmount(BigDecimal taskAmount) {
        this.taskAmount = taskAmount;
    }

    public BigDecimal getFinishedAmount() {
        return finishedAmount;
    }

    public void setFinishedAmount(BigDecimal finishedAmount) {
        this.finishedAmount = finishedAmount;
    }

    public String getBudgetYear() {
        return budgetYear;
    }

    public void setBudgetYear(String budgetYear) {
        this.budgetYear = budgetYear;
    }

    public String getFinishedRate() {
        return finishedRate;
    }

    public void setFinishedRate(String finishedRate) {
        this.finishedRate = finishedRate;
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

    public BigDecimal getLockAmount() {
        return lockAmount;
    }

    public void setLockAmount(BigDecimal lockAmount) {
        this.lockAmount = lockAmount;
    }

    public BigDecimal getApplyAmount() {
        return applyAmount;
    }

    public void setApplyAmount(BigDecimal applyAmount) {
        this.applyAmount = applyAmount;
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

    public BigDecimal getInitialBalance() {
        return initialBalance;
    }

    public void setInitialBalance(BigDecimal initialBalance) {
        this.initialBalance = initialBalance;
    }

    public BigDecimal getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(BigDecimal closingBalance) {
        this.closingBalance = closingBalance;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getCheckEmp() {
        return checkEmp;
    }

    public void setCheckEmp(String checkEmp) {
        this.checkEmp = checkEmp;
    }

    public String getCheckEmpName() {
        return checkEmpName;
    }

    public void setCheckEmpName(String checkEmpName) {
        this.checkEmpName = checkEmpName;
    }

    public String getCheckOpinion() {
        return checkOpinion;
    }

    public void setCheckOpinion(String checkOpinion) {
        // Any string is accepted. Nothing here restricts the value to the two opinions noted on
        // the field or ties it to rejectReason, checkEmp or checkTime.
        this.checkOpinion = checkOpinion;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBudgetPeriodType() {
        return budgetPeriodType;
    }

    public void setBudgetPeriodType(String budgetPeriodType) {
        this.budgetPeriodType = budgetPeriodType;
    }

    public String getIsCumulate() {
        return isCumulate;
    }

    public void setIsCumulate(String isCumulate) {
        this.isCumulate = isCumulate;
    }

    public String getBudgetMonthData() {
        return budgetMonthData;
    }

    public void setBudgetMonthData(String budgetMonthData) {
        this.budgetMonthData = budgetMonthData;
    }

    /**
     * Stores the caller's list by reference and does not set parentObj on its entries. Each
     * BudgetDetail must be linked back through its own setParentObj if that link is needed.
     */
    public void setBudgetDetails(List<BudgetDetail> budgetDetails) {
        this.budgetDetails = budgetDetails;
    }

    public String getIsStop() {
        return isStop;
    }

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }
}
