/*
 * Describes one line of an outbound sales order: the goods and unit, planned, shipped and returned
 * quantities, prices and costs in two currencies with and without tax, deletion audit fields, and
 * serial-number data. Most accessors pass their field straight through, but several getters
 * substitute a default when the field is null: getQtyPlan and getQtyOut give zero, getEnableSn
 * gives an empty string, and getSnList and getGoods give fresh empty objects. Those fresh objects
 * are not stored, so changes made to them are lost unless the caller passes them back through the
 * setter.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: 销售出库单
 **/
public class OutboundOrderPart implements Serializable {

    private static final long serialVersionUID = 1L;
    //ID
    private String id;
    //货品ID
    private String partRecId;
    //数量
    private BigDecimal qtyPlan;
    //已完成出库数量
    private BigDecimal qtyOut;
    //已完成退货数量
    private BigDecimal qtyBack;
    //货品
    private Goods goods;
    //单位
    private String unitId;
    //单位名称
    private String unitName;
    //原币单价
    private BigDecimal unitPrice;
    //原币含税单价
    private BigDecimal extaxPrice;
    //本币单价
    private BigDecimal price;
    //本币含税单价
    private BigDecimal taxPrice;
    //本币成本
    private BigDecimal unitCost;
    //本币含税成本
    private BigDecimal extaxCost;
    //本币总成本
    private BigDecimal sumCost;
    //本币含税总成本
    private BigDecimal sumExtaxCost;
    //行账号
    private Integer colNo;
    //备注
    private String remark;
    //提交删除时间
    private Date deleteTime;
    //提交删除员工
    private String deleteEmp;
    //提交删除员工名称（姓名+工号）
    private String deleteEmpName;
    //版本号 --自动维护
    private Integer version;
    //主表ID
    private OutboundOrder parentObj;
    //来源关联明细ID
    private String fromDetailNo;
    //本次出库数量
    private BigDecimal thisOutQty;
    //是否来源-当前库存
    private boolean hasLocal;
    //序列号列表
    private List<String> snList;
    //序列号管理标记
    private String enableSn;
    //序列号记录
    private List<OutboundOrderSn> outboundOrderSns = new ArrayList<>();


    /**
     * The list starts as an empty ArrayList, so a new object returns a usable list; after
     * setOutboundOrderSns(null), this getter returns null.
     */
    public List<OutboundOrderSn> getOutboundOrderSns() {
        return outboundOrderSns;
    }

    public void setOutboundOrderSns(List<OutboundOrderSn> outboundOrderSns) {
        this.outboundOrderSns = outboundOrderSns;
    }

    /**
     * hasLocal is a primitive boolean, so it reads false rather than null when never set.
     */
    public boolean isHasLocal() {
        return hasLocal;
    }

    public void setHasLocal(boolean hasLocal) {
        this.hasLocal = hasLocal;
    }

    /**
     * A null flag reads as "", so callers can compare it with equals without a null check; an
     * explicit "" and an unset flag look the same here.
     */
    public String getEnableSn() {
        return enableSn==null?"":enableSn;
    }

    public void setEnableSn(String enableSn) {
        this.enableSn = enableSn;
    }

    /**
     * When no list is set, each call returns a new empty list that is not kept: on a new object,
     * getSnList().add("A") leaves snList null, and the next call is empty again.
     */
    public List<String> getSnList() {
        return snList==null?new ArrayList<>():snList;
    }

    public void setSnList(List<String> snList) {
        this.snList = snList;
    }

    public OutboundOrder getParentObj() {
        return parentObj;
    }

    public void setParentObj(OutboundOrder parentObj) {
        this.parentObj = parentObj;
    }

    public String getFromDetailNo() {
        return fromDetailNo;
    }

    public void setFromDetailNo(String fromDetailNo) {
        this.fromDetailNo = fromDetailNo;
    }

    public Integer getColNo() {
        return colNo;
    }

    public void setColNo(Integer colNo) {
        this.colNo = colNo;
    }

    public String getPartRecId() {
        return partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    /**
     * Same fallback: a null goods yields a new Goods on each call, so setting properties on the
     * returned object does not attach it to this line.
     */
    public Goods getGoods() {
        return goods==null?new Goods():goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    /**
     * Null reads as BigDecimal.ZERO, so sums over lines need no null checks, and a line with no
     * planned quantity counts as 0.
     */
    public BigDecimal getQtyPlan() {
        return qtyPlan == null ? BigDecimal.ZERO : qtyPlan;
    }

    public void setQtyPlan(BigDecimal qtyPlan) {
        this.qtyPlan = qtyPlan;
    }

    /**
     * Also defaults to zero: with qtyPlan 10 and qtyOut unset, getQtyPlan().subtract(getQtyOut())
     * gives 10.
     */
    public BigDecimal getQtyOut() {
        return qtyOut == null ? BigDecimal.ZERO : qtyOut;
    }

    public void setQtyOut(BigDecimal qtyOut) {
        this.qtyOut = qtyOut;
    }

    /**
     * Unlike qtyPlan and qtyOut, qtyBack has no default and can return null, so arithmetic on it
     * needs a null check.
     */
    public BigDecimal getQtyBack() {
        return qtyBack;
    }

    public void setQtyBack(BigDecimal qtyBack) {
        this.qtyBack = qtyBack;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getExtaxPrice() {
        return extaxPrice;
    }

    public void setExtaxPrice(BigDecimal extaxPrice) {
        this.extaxPrice = extaxPrice;
    }

    public BigDecimal getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
    }

    public BigDecimal getExtaxCost() {
        return extaxCost;
    }

    public void setExtaxCost(BigDecimal extaxCost) {
        this.extaxCost = extaxCost;
    }

    public BigDecimal getSumCost() {
        return sumCost;
    }

    public void setSumCost(BigDecimal sumCost) {
        this.sumCost = sumCost;
    }

    public BigDecimal getSumExtaxCost() {
        return sumExtaxCost;
    }

    public void setSumExtaxCost(BigDecimal sumExtaxCost) {
        this.sumExtaxCost = sumExtaxCost;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Date getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Date deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteEmp() {
        return deleteEmp;
    }

    public void setDeleteEmp(String deleteEmp) {
        this.deleteEmp = deleteEmp;
    }

    public String getDeleteEmpName() {
        return deleteEmpName;
    }

    public void setDeleteEmpName(String deleteEmpName) {
        this.deleteEmpName = deleteEmpName;
    }

    /**
     * thisOutQty also has no default and returns null when unset.
     */
    public BigDecimal getThisOutQty() {
        return thisOutQty;
    }

    public void setThisOutQty(BigDecimal thisOutQty) {
        this.thisOutQty = thisOutQty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
