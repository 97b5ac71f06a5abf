/*
 * Carries the filters of a sales report query as independent fields, most of them pairs of a code
 * or id and the name shown for it, such as branch and branchName or empId and empName. Nothing
 * links the two sides of a pair: setting one never changes the other, so whoever fills the query
 * must set both. date, endDate and orgGrade have no name partner, and every value is stored
 * exactly as passed, with no validation, trimming or default.
 */
package com.valtario.statisticanalysis.bean;

import java.io.Serializable;

/**
 * 销售报表（排名/趋势/对比）查询条件
 */
public class SalesReportQuery implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
     * removing a field changes it and stops instances serialized earlier from being read.
     */
    private String branch;
    private String branchName;
    private String businessType;
    private String businessTypeName;
    private String buyerId;
    private String buyerName;
    private String channelId;
    private String channelName;
    private String customerType;
    private String customerTypeName;
    /**
     * date and endDate are plain strings; nothing here checks their format or that endDate is not
     * earlier than date.
     */
    private String date;
    /**
     * dateType is a code kept apart from date itself; changing it does not clear or adjust date or
     * endDate.
     */
    private String dateType;
    private String dateTypeName;
    private String empId;
    private String empName;
    private String endDate;
    /**
     * goods is a String here, not a Goods object as in TransferOrderPart; goodsName is its display
     * partner.
     */
    private String goods;
    private String goodsName;
    private String goodsTypeId;
    private String goodsTypeName;
    /**
     * orgGrade is stored beside orgId but independent of it, and has no matching name field.
     */
    private String orgGrade;
    private String orgId;
    private String orgName;
    private String reportType;
    private String reportTypeName;
    private String salesAnalysisType;
    private String salesAnalysisTypeName;
    /**
     * The only primitive field: it reads 0 until set, so an unset value cannot be told apart from
     * an explicit 0, whereas the String filters start as null.
     */
    private int tops;
    /**
     * topsName is free text kept apart from tops; setting tops does not update it.
     */
    private String topsName;

    public String getBranch() {
        return branch;
    }

    /**
     * Replaces only the code; branchName keeps whatever it held, which may then name a different
     * branch.
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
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

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getCustomerTypeName() {
        return customerTypeName;
    }

    public void setCustomerTypeName(String customerTypeName) {
        this.customerTypeName = customerTypeName;
    }

    public String getDate() {
        return date;
    }

    /**
     * Accepts any string as the start date, including null or an empty one.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateTypeName() {
        return dateTypeName;
    }

    public void setDateTypeName(String dateTypeName) {
        this.dateTypeName = dateTypeName;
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

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsTypeId() {
        return goodsTypeId;
    }

    public void setGoodsTypeId(String goodsTypeId) {
        this.goodsTypeId = goodsTypeId;
    }

    public String getGoodsTypeName() {
        return goodsTypeName;
    }

    public void setGoodsTypeName(String goodsTypeName) {
        this.goodsTypeName = goodsTypeName;
    }

    public String getOrgGrade() {
        return orgGrade;
    }

    public void setOrgGrade(String orgGrade) {
        this.orgGrade = orgGrade;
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

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportTypeName() {
        return reportTypeName;
    }

    public void setReportTypeName(String reportTypeName) {
        this.reportTypeName = reportTypeName;
    }

    public String getSalesAnalysisType() {
        return salesAnalysisType;
    }

    public void setSalesAnalysisType(String salesAnalysisType) {
        this.salesAnalysisType = salesAnalysisType;
    }

    public String getSalesAnalysisTypeName() {
        return salesAnalysisTypeName;
    }

    public void setSalesAnalysisTypeName(String salesAnalysisTypeName) {
        this.salesAnalysisTypeName = salesAnalysisTypeName;
    }

    public int getTops() {
        return tops;
    }

    /**
     * Any int is accepted, including 0 and negatives; no range is enforced here.
     */
    public void setTops(int tops) {
        this.tops = tops;
    }

    public String getTopsName() {
        return topsName;
    }

    public void setTopsName(String topsName) {
        this.topsName = topsName;
    }
}
