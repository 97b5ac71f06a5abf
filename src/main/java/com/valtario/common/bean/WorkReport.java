/*
 * Holds one work report as a serializable bean: planned against actual visits and sales, their
 * rates, the author and organisation, a free-text summary and next plan, sharing and copy
 * recipients, and read status. Every field is reached only through its getter and setter. No
 * method derives one value from another, so the rate fields hold whatever a caller stored.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding or removing a field changes it, and previously serialized reports then no longer
 * deserialize into this class.
 */
public class WorkReport implements Serializable {

    /**
     * Counts use Integer and amounts use BigDecimal, so null means not set; unboxing one, as in
     * int n = getActualVisitNum() while the field is null, throws a NullPointerException.
     */
    private Integer actualCustomerNum;
    private Integer actualVisitNum;
    private BigDecimal actualSales;
    private String id;
    private String createEmp;
    private String createEmpName;
    private String createTime;
    /**
     * Dates and times are kept as text, with no parsing or format check in this class.
     */
    private String reportDate;
    private BigDecimal planSales;
    private Integer planVisitNum;

    /**
     * Rates are stored, not computed: setting planSales to 100 and actualSales to 80 leaves
     * salesRate unchanged until a caller sets it, so it can disagree with the two amounts.
     */
    private String salesRate;
    private String summary;
    private String nextPlan;
    private String typeId;

    private String orgName;
    private String orgId;
    private String remark;
    private String visitRate;
    private String freezer;
    private String tgNum;
    /**
     * These three fields mirror planSales, actualSales and salesRate with the same types, and they
     * are likewise independent of those fields and of each other.
     */
    private BigDecimal normalPlanSales;
    private BigDecimal normalActualSales;
    private String normalSalesRate;

    /**
     * Declared next to its accessors; field order does not matter to Java, so here and below a
     * field may follow the methods that use it.
     */
    private String refrigeratorNum;
    public String getRefrigeratorNum() {
        return refrigeratorNum;
    }
    public void setRefrigeratorNum(String refrigeratorNum) {
        this.refrigeratorNum = refrigeratorNum;
    }

    private String normalPromoter;
    private String coldPromoter;

    /**
     * Returns the String field declared below; because its type is String rather than boolean, the
     * bean property is isShare, and how a flag is encoded is left to callers.
     */
    public String getIsShare() {
        return isShare;
    }

    public void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    private String isShare;
    private String shareMsg;
    /**
     * By bean naming rules a name that starts with two capitals is not decapitalised, so the
     * property behind getCCEmpIds is CCEmpIds, not cCEmpIds.
     */
    private String CCEmpIds;
    private String CCEmpNames;

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getCCEmpIds() {
        return CCEmpIds;
    }

    public void setCCEmpIds(String CCEmpIds) {
        this.CCEmpIds = CCEmpIds;
    }

    public String getCCEmpNames() {
        return CCEmpNames;
    }

    public void setCCEmpNames(String CCEmpNames) {
        this.CCEmpNames = CCEmpNames;
    }

    /**
     * The reader is held as an id, a name and a String flag; nothing here keeps readEmpName
     * matching readEmpId.
     */
    private String readEmpId;
    private String readEmpName;
    private String isRead;

    public String getReadEmpId() {
        return readEmpId;
    }

    public void setReadEmpId(String readEmpId) {
        this.readEmpId = readEmpId;
    }

    public String getReadEmpName() {
        return readEmpName;
    }

    public void setReadEmpName(String readEmpName) {
        this.readEmpName = readEmpName;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public BigDecimal getNormalPlanSales() {
        return normalPlanSales;
    }

    public void setNormalPlanSales(BigDecimal normalPlanSales) {
        this.normalPlanSales = normalPlanSales;
    }

    public BigDecimal getNormalActualSales() {
        return normalActualSales;
    }

    public void setNormalActualSales(BigDecimal normalActualSales) {
        this.normalActualSales = normalActualSales;
    }

    public String getNormalSalesRate() {
        return normalSalesRate;
    }

    public void setNormalSalesRate(String normalSalesRate) {
        this.normalSalesRate = normalSalesRate;
    }

    public String getNormalPromoter() {
        return normalPromoter;
    }

    public void setNormalPromoter(String normalPromoter) {
        this.normalPromoter = normalPromoter;
    }

    public String getColdPromoter() {
        return coldPromoter;
    }

    public void setColdPromoter(String coldPromoter) {
        this.coldPromoter = coldPromoter;
    }

    public String getTgNum() {
        return tgNum;
    }

    public void setTgNum(String tgNum) {
        this.tgNum = tgNum;
    }

    public String getFreezer() {
        return freezer;
    }

    public void setFreezer(String freezer) {
        this.freezer = freezer;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getCreateEmp() {
        return createEmp;
    }

    public void setCreateEmp(String createEmp) {
        this.createEmp = createEmp;
    }

    public String getCreateEmpName() {
        return createEmpName;
    }

    public void setCreateEmpName(String createEmpName) {
        this.createEmpName = createEmpName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPlanVisitNum() {
        return planVisitNum;
    }

    public void setPlanVisitNum(Integer planVisitNum) {
        this.planVisitNum = planVisitNum;
    }

    public Integer getActualVisitNum() {
        return actualVisitNum;
    }

    public void setActualVisitNum(Integer actualVisitNum) {
        this.actualVisitNum = actualVisitNum;
    }

    public String getVisitRate() {
        return visitRate;
    }

    public void setVisitRate(String visitRate) {
        this.visitRate = visitRate;
    }

    public BigDecimal getPlanSales() {
        return planSales;
    }

    public void setPlanSales(BigDecimal planSales) {
        this.planSales = planSales;
    }

    public BigDecimal getActualSales() {
        return actualSales;
    }

    public void setActualSales(BigDecimal actualSales) {
        this.actualSales = actualSales;
    }

    public String getSalesRate() {
        return salesRate;
    }

    public void setSalesRate(String salesRate) {
        this.salesRate = salesRate;
    }

    public Integer getActualCustomerNum() {
        return actualCustomerNum;
    }

    public void setActualCustomerNum(Integer actualCustomerNum) {
        this.actualCustomerNum = actualCustomerNum;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNextPlan() {
        return nextPlan;
    }

    public void setNextPlan(String nextPlan) {
        this.nextPlan = nextPlan;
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

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
