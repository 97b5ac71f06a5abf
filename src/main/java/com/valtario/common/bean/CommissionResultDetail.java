/*
 * One commission line for an employee. It names a buyer, a part record and the order and
 * order-part numbers, with sale, unit, lower and commission prices, quantity, gross profit, a
 * remark and a check time. parentObj points back to the owning CommissionResult. Neither class
 * sets this link on its own: adding a detail to a result's list leaves parentObj unset, so callers
 * must set both sides.
 */
package com.valtario.common.bean;

import java.math.BigDecimal;
import java.util.Date;

public class CommissionResultDetail {
    private String commissionDetailId;
    private String buyerId;
    private String buyerName;
    private String partRecordId;
    /**
     * The price, quantity and gross fields are independent; e.g. salesGross is not derived from
     * salesPrice and unitPrice here.
     */
    private BigDecimal salesPrice;
    private BigDecimal unitPrice;
    private BigDecimal salesGross;
    private BigDecimal lowerPrice;
    private BigDecimal salesQty;
    private BigDecimal commissionPrice;
    private String remark;//备注
    private String orderNo;
    private String orderPartNo;
    private Date checkTime;

    /**
     * Back-reference to the summary that owns this line; it is null until setParentObj is called.
     */
    private CommissionResult parentObj;

    public CommissionResult getParentObj() {
        return parentObj;
    }

    public void setParentObj(CommissionResult parentObj) {
        this.parentObj = parentObj;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderPartNo() {
        return orderPartNo;
    }

    public void setOrderPartNo(String orderPartNo) {
        this.orderPartNo = orderPartNo;
    }

    /**
     * Keeps the caller's Date object; later changes to it change this line's check time.
     */
    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getCommissionDetailId() {
        return commissionDetailId;
    }

    public void setCommissionDetailId(String commissionDetailId) {
        this.commissionDetailId = commissionDetailId;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getPartRecordId() {
        return partRecordId;
    }

    public void setPartRecordId(String partRecordId) {
        this.partRecordId = partRecordId;
    }

    public BigDecimal getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(BigDecimal salesPrice) {
        this.salesPrice = salesPrice;
    }

    public BigDecimal getSalesGross() {
        return salesGross;
    }

    public void setSalesGross(BigDecimal salesGross) {
        this.salesGross = salesGross;
    }

    public BigDecimal getLowerPrice() {
        return lowerPrice;
    }

    public void setLowerPrice(BigDecimal lowerPrice) {
        this.lowerPrice = lowerPrice;
    }

    public BigDecimal getSalesQty() {
        return salesQty;
    }

    public void setSalesQty(BigDecimal salesQty) {
        this.salesQty = salesQty;
    }

    public BigDecimal getCommissionPrice() {
        return commissionPrice;
    }

    public void setCommissionPrice(BigDecimal commissionPrice) {
        this.commissionPrice = commissionPrice;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getCheckTime() {
        return checkTime;
    }
}
