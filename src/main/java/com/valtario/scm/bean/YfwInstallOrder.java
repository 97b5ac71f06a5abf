/*
 * Carries one service order record with its dealer, recipient and address, the ordered part, its
 * total price and the customer's evaluation codes. Most String getters pass their field through
 * Utils.IsNullString before returning it. The getters for the Date, Integer and BigDecimal fields
 * return the stored value, as do two String getters. Setters store whatever they receive, null
 * included, so whatever Utils.IsNullString does is applied only on read.
 */
package com.valtario.scm.bean;

import com.valtario.common.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Implements Serializable with no declared serialVersionUID, so the stream ID is computed from the
 * class shape and any added or removed field makes earlier serialized orders fail to read.
 */
public class YfwInstallOrder implements Serializable {
    private String id;
    /**
     * 单据号
     */
    private String originDocNo;

    /**
     * 单据类型（内部维修1, 外部维修2，安装服务3）
     */
    private String orderType;

    /**
     * 状态ID
     */
    private String statusId;

    /**
     * 状态
     */
    private String statusName;

    /**
     * 销售单No
     */
    private String salesNo;

    /**
     * 销售明细id
     */
    private String salesDetailNo;

    private String dealerId;

    private String dealerName;

    /**
     * orderDate, dispatchDate and evaluateTime are mutable java.util.Date objects stored and
     * returned by reference, so changing one obtained from a getter changes this order too.
     */
    private Date orderDate;

    private String shop;

    /**
     * Held as text rather than a boolean, so this class does not limit which values it can take.
     */
    private String isDispathInstall;

    private Date dispatchDate;

    /**
     * receiveNmae keeps that spelling in the field, getter and setter, so any mapping by property
     * name must use it as written.
     */
    private String receiveNmae;

    private String receivePhone;

    private String receiveTel;

    private String provinceName;

    private String cityName;

    private String areaName;

    private String townName;

    private String address;

    private String partNo;

    private String partName;

    private String remark;

    /**
     * Integer rather than int, so it is null until set, and a caller unboxing getVersion into an
     * int then gets a NullPointerException.
     */
    private Integer version;

    /**
     * No scale or rounding is applied here; compare totals with compareTo, because
     * BigDecimal.equals treats 100.0 and 100 as different.
     */
    private BigDecimal sumPrice;

    private String yfwOrderNo;
    private Date evaluateTime;//评价时间
    /**
     * Each evaluation field stores a single code string, and nothing in this class checks it
     * against the codes listed beside it.
     */
    private String evaluate; // 评价：SERVICE09综合评价、MANNER服务态度、TIMELINESS上门及时性、PROFESSIONAL专业水平
    private String manner;//服务态度：SERVICE18主动热情、SERVICE19诚恳热情、SERVICE20不温不火
    private String timeliness;//及时性：SERVICE21及时、SERVICE22不及时、SERVICE23不确定
    private String attire;//尊重顾客：SERVICE24主动出示上门牌、SERVICE25有礼有节
    private String rationality;//专业水平评价，就是合理性评价：SERVICE26策略合理、SERVICE27不合理
    private String norm;//规范性评价：SERVICE28标准、SERVICE29一般、SERVICE30差
    private String pnModel;//物料代码


    public String getId() {
        return Utils.IsNullString(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginDocNo() {
        return Utils.IsNullString(originDocNo);
    }

    public void setOriginDocNo(String originDocNo) {
        this.originDocNo = originDocNo;
    }

    public String getOrderType() {
        return Utils.IsNullString(orderType);
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStatusId() {
        return Utils.IsNullString(statusId);
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return Utils.IsNullString(statusName);
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getSalesNo() {
        return Utils.IsNullString(salesNo);
    }

    public void setSalesNo(String salesNo) {
        this.salesNo = salesNo;
    }

    public String getSalesDetailNo() {
        return Utils.IsNullString(salesDetailNo);
    }

    public void setSalesDetailNo(String salesDetailNo) {
        this.salesDetailNo = salesDetailNo;
    }

    public String getDealerId() {
        return Utils.IsNullString(dealerId);
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerName() {
        return Utils.IsNullString(dealerName);
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getShop() {
        return Utils.IsNullString(shop);
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getIsDispathInstall() {
        return Utils.IsNullString(isDispathInstall);
    }

    public void setIsDispathInstall(String isDispathInstall) {
        this.isDispathInstall = isDispathInstall;
    }

    public Date getDispatchDate() {
        return dispatchDate;
    }

    public void setDispatchDate(Date dispatchDate) {
        this.dispatchDate = dispatchDate;
    }

    public String getReceiveNmae() {
        return Utils.IsNullString(receiveNmae);
    }

    public void setReceiveNmae(String receiveNmae) {
        this.receiveNmae = receiveNmae;
    }

    public String getReceivePhone() {
        return Utils.IsNullString(receivePhone);
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getReceiveTel() {
        return Utils.IsNullString(receiveTel);
    }

    public void setReceiveTel(String receiveTel) {
        this.receiveTel = receiveTel;
    }

    public String getProvinceName() {
        return Utils.IsNullString(provinceName);
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return Utils.IsNullString(cityName);
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return Utils.IsNullString(areaName);
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getTownName() {
        return Utils.IsNullString(townName);
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public String getAddress() {
        return Utils.IsNullString(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPartNo() {
        return Utils.IsNullString(partNo);
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getPartName() {
        return Utils.IsNullString(partName);
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getRemark() {
        return Utils.IsNullString(remark);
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

    public BigDecimal getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(BigDecimal sumPrice) {
        this.sumPrice = sumPrice;
    }

    /**
     * Returns the field directly, so unlike getOriginDocNo it yields null when no value was set.
     */
    public String getYfwOrderNo() {
        return yfwOrderNo;
    }

    public void setYfwOrderNo(String yfwOrderNo) {
        this.yfwOrderNo = yfwOrderNo;
    }

    public Date getEvaluateTime() {
        return evaluateTime;
    }

    public void setEvaluateTime(Date evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public String getEvaluate() {
        return Utils.IsNullString(evaluate);
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getManner() {
        return Utils.IsNullString(manner);
    }

    public void setManner(String manner) {
        this.manner = manner;
    }

    public String getTimeliness() {
        return Utils.IsNullString(timeliness);
    }

    public void setTimeliness(String timeliness) {
        this.timeliness = timeliness;
    }

    /**
     * Returns the raw field, so a missing code comes back as null instead of passing through
     * Utils.IsNullString as getManner and getNorm do.
     */
    public String getAttire() {
        return attire;
    }

    public void setAttire(String attire) {
        this.attire = attire;
    }

    public String getRationality() {
        return Utils.IsNullString(rationality);
    }

    public void setRationality(String rationality) {
        this.rationality = rationality;
    }

    public String getNorm() {
        return Utils.IsNullString(norm);
    }

    public void setNorm(String norm) {
        this.norm = norm;
    }

    public String getPnModel() {
        return Utils.IsNullString(pnModel);
    }

    /**
     * Stores the value unchanged, null included; only getPnModel applies Utils.IsNullString, so
     * Java serialization writes the raw field.
     */
    public void setPnModel(String pnModel) {
        this.pnModel = pnModel;
    }
}
