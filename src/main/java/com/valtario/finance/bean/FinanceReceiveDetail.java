/*
 * Holds one line of a receivable's collection details as a serializable bean. It ties an amount
 * for this collection to a source order line, the goods involved and its parent FinanceReceive.
 * Members are plain getters and setters with no computation, so the order, paid, current and
 * reminder amounts stay consistent only through callers.
 */
package com.valtario.finance.bean;

import com.valtario.scm.bean.Goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 应收单（收付款明细）
 */
public class FinanceReceiveDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String partRecId;
    private String orderPartId;
    /**
     * Serializing this object also serializes goods and parentObj. If either is non-null and its
     * class is not Serializable, writeObject throws NotSerializableException.
     */
    private Goods goods;
    /**
     * orderAmount and paidAmount are stored side by side, but nothing here subtracts them or
     * checks amount against what is left. With an order of 1000 and 600 already paid, a caller
     * must work out the 400 remaining itself and compare amount against it if needed.
     */
    private BigDecimal orderAmount;//销售订单总金额
    private BigDecimal paidAmount;//已付款
    private FinanceReceive parentObj;//应收单
    private String relNo;//关联单号
    private String fromTypeId; //来源类型
    private String fromType;//应收来源
    private BigDecimal amount;// 本次金额
    private BigDecimal remindAmount;// 收款提醒金额
    /**
     * A string flag rather than a boolean, so readers must handle null and unexpected text.
     */
    private String refundFlag;// 是否退款
    private String remark;//备注
    /**
     * The three deletion fields are set independently, and nothing here requires them to be filled
     * together.
     */
    private String deleteEmp;
    private Date deleteTime;
    private String deleteEmpName;

    public String getOrderPartId() {
        return orderPartId;
    }

    public void setOrderPartId(String orderPartId) {
        this.orderPartId = orderPartId;
    }

    public String getPartRecId() {
        return partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public FinanceReceive getParentObj() {
        return parentObj;
    }

    /**
     * Only this side of the link is set; nothing here adds the line to the parent.
     */
    public void setParentObj(FinanceReceive parentObj) {
        this.parentObj = parentObj;
    }

    public String getRelNo() {
        return relNo;
    }

    public void setRelNo(String relNo) {
        this.relNo = relNo;
    }

    public String getFromTypeId() {
        return fromTypeId;
    }

    public void setFromTypeId(String fromTypeId) {
        this.fromTypeId = fromTypeId;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public BigDecimal getAmount() {
        return amount;
    }
    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getRemindAmount() {
        return remindAmount;
    }

    public void setRemindAmount(BigDecimal remindAmount) {
        this.remindAmount = remindAmount;
    }

    public String getRefundFlag() {
        return refundFlag;
    }

    public void setRefundFlag(String refundFlag) {
        this.refundFlag = refundFlag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeleteEmp() {
        return deleteEmp;
    }

    public void setDeleteEmp(String deleteEmp) {
        this.deleteEmp = deleteEmp;
    }

    public Date getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Date deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteEmpName() {
        return deleteEmpName;
    }

    public void setDeleteEmpName(String deleteEmpName) {
        this.deleteEmpName = deleteEmpName;
    }
}
