/*
 * Serializable holder for one expense reimbursement: header fields, attachments and expense lines.
 * Every accessor just reads or replaces a field, with no checks. Each code field has a matching
 * display-name field, and the two are set separately, so nothing here keeps them in step. Both
 * lists start empty rather than null, but their setters accept any value, including null.
 */
package com.valtario.finance.bean;

import com.valtario.common.bean.CommonAttachment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 费用报销单
 */
public class CostReimburse implements Serializable {

    /**
     * A fixed version id, so serialized copies stay readable across compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;
    private String id;//报销单号
    private String statusId;//状态
    /**
     * Display text for statusId. It is stored on its own and is not worked out from the id.
     */
    private String statusName;
    private String assistant2;//申请人
    private String orgId;//部门
    /**
     * Name shown for orgId, set on its own by the caller.
     */
    private String orgName;
    private String costCategory;//费用类别
    private String costCategoryName;
    private String costType;//费用类型（预算科目）
    /**
     * Display name for costType. Like the other name fields, it can disagree with its code if only
     * one of them is set.
     */
    private String costTypeName;
    private String periodType;//会计期间类型
    /**
     * Display name for periodType.
     */
    private String periodTypeName;
    /**
     * Year and period are Strings, so no number range is enforced.
     */
    private String orderYear;//会计年度
    private String orderMonth;//会计期间
    /**
     * Stored and returned by reference, so a caller that changes this Date changes the record.
     */
    private Date orderDate;//申请日期
    /**
     * BigDecimal keeps exact decimal digits, and the value is null until set. Nothing here ties it
     * to the sum of the detail prices.
     */
    private BigDecimal amount;//申请金额
    private String relOrderNo;//关联预算单号
    private String reason;//驳回原因
    /**
     * Starts empty so callers can add to it at once. setCommonAttachmentList can replace it with
     * null.
     */
    private List<CommonAttachment> commonAttachmentList = new ArrayList<>();//附件
    private List<CostReimburseDetail> costReimburseDetails = new ArrayList<>();//费用明细

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getAssistant2() {
        return assistant2;
    }

    public void setAssistant2(String assistant2) {
        this.assistant2 = assistant2;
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

    public String getCostCategory() {
        return costCategory;
    }

    public void setCostCategory(String costCategory) {
        this.costCategory = costCategory;
    }

    public String getCostCategoryName() {
        return costCategoryName;
    }

    public void setCostCategoryName(String costCategoryName) {
        this.costCategoryName = costCategoryName;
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

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public String getPeriodTypeName() {
        return periodTypeName;
    }

    public void setPeriodTypeName(String periodTypeName) {
        this.periodTypeName = periodTypeName;
    }

    public String getOrderYear() {
        return orderYear;
    }

    public void setOrderYear(String orderYear) {
        this.orderYear = orderYear;
    }

    public String getOrderMonth() {
        return orderMonth;
    }

    public void setOrderMonth(String orderMonth) {
        this.orderMonth = orderMonth;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getRelOrderNo() {
        return relOrderNo;
    }

    public void setRelOrderNo(String relOrderNo) {
        this.relOrderNo = relOrderNo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns the live list, so adding to it changes this record directly.
     */
    public List<CommonAttachment> getCommonAttachmentList() {
        return commonAttachmentList;
    }

    public void setCommonAttachmentList(List<CommonAttachment> commonAttachmentList) {
        this.commonAttachmentList = commonAttachmentList;
    }

    /**
     * Returns the live list of detail lines. Edits by the caller are edits to this record.
     */
    public List<CostReimburseDetail> getCostReimburseDetails() {
        return costReimburseDetails;
    }

    /**
     * Replaces the whole list, and null is accepted, after which the getter returns null.
     */
    public void setCostReimburseDetails(List<CostReimburseDetail> costReimburseDetails) {
        this.costReimburseDetails = costReimburseDetails;
    }
}
