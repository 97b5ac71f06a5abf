/*
 * Holds one receivable record as a serializable bean. It records the source order, the receivable
 * type and status, the customer, account and staff involved, and the receiver's delivery contact.
 * It also holds the total due, the amount received, and who collected payment and when. Each field
 * has one getter and one setter that store and return it as is. There is no computation,
 * validation or link to other records, so totals, status and paired names stay consistent only
 * when callers set them together.
 */
package com.valtario.finance.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 应收单（主表）
 */
public class FinanceNotice implements Serializable {
    /**
     * Every instance field is a String, BigDecimal or Date, and each of those types is
     * Serializable, so any instance can be written with Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private String id;//应收单ID
    private String relOrderType;//关联单据类型
    private String relOrderNo;//关联单号
    private String receiveType;//应收类型
    /**
     * Not derived from any payment records here; this field and amount are set separately. Nothing
     * stops it exceeding amount or being null. A caller working out what is still owed must
     * subtract it from amount after null checks: an amount of 500 with 200 received leaves 300.
     */
    private BigDecimal factAmount;//已收（未退）

    /**
     * equals and hashCode are not overridden, so two notices with the same id are distinct in
     * collections.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReceiveTypeName() {
        return receiveTypeName;
    }

    public void setReceiveTypeName(String receiveTypeName) {
        this.receiveTypeName = receiveTypeName;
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

    /**
     * Declared after the methods that read them, which Java allows with no effect on behaviour.
     * receiveTypeName and statusName are set independently of receiveType and statusId, so
     * changing a code leaves its name stale until the caller updates it.
     */
    private String receiveTypeName;
    private String statusId; //状态
    private String statusName; //状态名

    private String customerName;
    private String relCustomerId;
    /**
     * relCustomerId/customerName, accountId/accountName, checkEmp/checkEmpName,
     * receiveEmp/receiveEmpName, expenseAccount/expenseAccountName and serviceEmpId/serviceEmp are
     * likewise independent pairs with no cross-check.
     */
    private String accountId;//收款账号
    private String accountName;
    private BigDecimal amount;//应收合计
    /**
     * Free text. The setter accepts any value, so readers must handle null and values they do not
     * recognize.
     */
    private String tradeType;//同城异城
    private String remark;//备注
    private String checkEmp;//审核人ID
    private String checkEmpName;//审核人
    private String assistantId;//CRM服务人
    private String assistant1;//销售顾问
    private String orgId;
    private String orgName;
    /**
     * The Date fields checkTime and receiveTime are stored and returned by reference. A caller
     * that mutates a Date it passed in or got back changes this record too.
     */
    private Date checkTime;//审核时间
    /**
     * The delivery contact fields are plain strings, with no format check on the phone or address.
     */
    private String receiverName; //收货人
    private String receiverPhone; //收货人电话
    private String receiverAddress; //收货人地址
    private String expenseAccount;
    private String expenseAccountName;

    /**
     * The collection fields are filled separately from the review fields above. Nothing here
     * requires a review to exist before a receipt is recorded, or keeps receiveOrderNo and
     * receiveTime in step.
     */
    private String receiveEmp;//收款人
    private String receiveEmpName;//收款人Name
    private Date receiveTime;//收款时间
    private String receiveOrderNo;//收款单号
    private String serviceEmpId;//客服
    private String serviceEmp;

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setExpenseAccountName(String expenseAccountName) {
        this.expenseAccountName = expenseAccountName;
    }
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getRelCustomerId() {
        return relCustomerId;
    }

    public void setRelCustomerId(String relCustomerId) {
        this.relCustomerId = relCustomerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getRelOrderType() {
        return relOrderType;
    }

    public void setRelOrderType(String relOrderType) {
        this.relOrderType = relOrderType;
    }

    public String getRelOrderNo() {
        return relOrderNo;
    }

    public void setRelOrderNo(String relOrderNo) {
        this.relOrderNo = relOrderNo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    public String getAssistant1() {
        return assistant1;
    }

    public void setAssistant1(String assistant1) {
        this.assistant1 = assistant1;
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

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public BigDecimal getFactAmount() {
        return factAmount;
    }

    public void setFactAmount(BigDecimal factAmount) {
        this.factAmount = factAmount;
    }

    public String getExpenseAccount() {
        return expenseAccount;
    }

    public void setExpenseAccount(String expenseAccount) {
        this.expenseAccount = expenseAccount;
    }

    public String getExpenseAccountName() {
        return expenseAccountName;
    }

    public String getReceiveEmp() {
        return receiveEmp;
    }

    public void setReceiveEmp(String receiveEmp) {
        this.receiveEmp = receiveEmp;
    }

    public String getReceiveEmpName() {
        return receiveEmpName;
    }

    public void setReceiveEmpName(String receiveEmpName) {
        this.receiveEmpName = receiveEmpName;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getReceiveOrderNo() {
        return receiveOrderNo;
    }

    public void setReceiveOrderNo(String receiveOrderNo) {
        this.receiveOrderNo = receiveOrderNo;
    }

    public String getServiceEmpId() {
        return serviceEmpId;
    }

    public void setServiceEmpId(String serviceEmpId) {
        this.serviceEmpId = serviceEmpId;
    }

    public String getServiceEmp() {
        return serviceEmp;
    }

    public void setServiceEmp(String serviceEmp) {
        this.serviceEmp = serviceEmp;
    }
}
