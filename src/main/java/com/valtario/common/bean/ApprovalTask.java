/*
 * A serializable bean for one approval step on a bill. It carries the bill and related order
 * numbers, two status ids and the employee the step is assigned to. It also holds the applying
 * employee, the approval level and its name, a description, and timing values. Only createTime is
 * a Date; warnTime, approveTime and goTime are kept as strings with no format enforced here.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.Date;

public class ApprovalTask implements Serializable {
    /**
     * statusId and orderStatusId are separate values; no setter here keeps them in step.
     */
    private String statusId;
    private String orderStatusId;
    /**
     * billNo and relOrderNo are stored independently; nothing here checks that the related order
     * exists.
     */
    private String billNo;
    private String relOrderNo;
    private Date createTime;
    /**
     * empId/empName and applyEmp/applyEmpName are two separate id and display-name pairs, each set
     * on its own.
     */
    private String empId;
    private String empName;
    /**
     * A plain string, not parsed or compared with createTime here.
     */
    private String warnTime;
    private String description;
    private String approveLevel;
    private String approveLevelName;
    private String approveTime;
    private String applyEmp;
    private String applyEmpName;
    private String goTime;

    public String getRelOrderNo() {
        return relOrderNo;
    }

    public void setRelOrderNo(String relOrderNo) {
        this.relOrderNo = relOrderNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getOrderStatusId() {
        return orderStatusId;
    }

    public void setOrderStatusId(String orderStatusId) {
        this.orderStatusId = orderStatusId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApproveLevel() {
        return approveLevel;
    }

    public void setApproveLevel(String approveLevel) {
        this.approveLevel = approveLevel;
    }

    public String getApproveLevelName() {
        return approveLevelName;
    }

    public void setApproveLevelName(String approveLevelName) {
        this.approveLevelName = approveLevelName;
    }

    public String getApplyEmp() {
        return applyEmp;
    }

    public void setApplyEmp(String applyEmp) {
        this.applyEmp = applyEmp;
    }

    public String getApplyEmpName() {
        return applyEmpName;
    }

    public void setApplyEmpName(String applyEmpName) {
        this.applyEmpName = applyEmpName;
    }

    /**
     * The null check returns null either way, so this acts as a plain getter. It hands out the
     * stored Date itself, so changing the returned object changes this bean.
     */
    public Date getCreateTime() {
        return createTime == null ? null : createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(String warnTime) {
        this.warnTime = warnTime;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getGoTime() {
        return goTime;
    }

    public void setGoTime(String goTime) {
        this.goTime = goTime;
    }
}
