/*
 * Serializable line of an expense reimbursement: an id, a cost type code with its display name, an
 * amount kept in price, and a remark, each with a plain getter and setter.
 */
package com.valtario.finance.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 费用报销明细
 */
public class CostReimburseDetail implements Serializable {

    /**
     * A fixed version id, so serialized lines stay readable when fields change in a compatible
     * way.
     */
    private static final long serialVersionUID = 1L;
    private String id;//明细id
    private String costType;//费用类型
    private String costTypeName;
    /**
     * Null until set. BigDecimal keeps the exact decimal amount.
     */
    private BigDecimal price;//报销金额
    private String remark;//备注

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
