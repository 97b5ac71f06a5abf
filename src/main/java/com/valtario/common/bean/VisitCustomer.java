/*
 * Holds one customer entry on a visit path as a mutable bean. The seven identity and path fields
 * can be filled through the short constructor, and the two longer constructors reuse it before
 * adding the profile fields. Every field also has a plain getter and setter. Nothing here
 * validates, trims or copies values, and fields that the chosen constructor leaves out stay null.
 */
package com.valtario.common.bean;

public class VisitCustomer {
    private String customerId;
    private String customerName;
    private String customerCode;
    private String uomId;
    private String pathId;
    private String pathCode;
    /**
     * Kept as text, so nothing in this class parses it or checks that it is a number; compared as
     * strings, sequences order by character, so "10" sorts before "9".
     */
    private String pathSequence;
    private String customerSpell;//客户名称拼音缩写
    private String linkman;//联系人
    private String cooperateTypeName;//合作模式
    /**
     * The getter and setter below keep this spelling, so by bean naming the property is
     * coustomerGradeName, and renaming the field alone does not change it.
     */
    private String coustomerGradeName;//客户等级
    private String phone;//客户电话
    private String addr;//客户地址

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Leaves every field null; callers fill the object through the setters.
     */
    public VisitCustomer() {

    }

    /**
     * Base constructor for the seven identity and path fields. The two longer constructors
     * delegate here, and when only this one is used the remaining six fields stay null.
     */
    public VisitCustomer(String customerId, String customerName, String customerCode, String uomId, String pathId, String pathCode, String pathSequence) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.customerCode = customerCode;
        this.uomId = uomId;
        this.pathId = pathId;
        this.pathCode = pathCode;
        this.pathSequence = pathSequence;
    }

    public VisitCustomer(String customerId, String customerName, String customerCode, String uomId, String pathId, String pathCode, String pathSequence, String customerSpell, String linkman, String cooperateTypeName, String coustomerGradeName) {
        // Delegating first keeps the seven core assignments in one place; the four profile fields
        // are then set on top, while phone and addr stay null.
        this(customerId, customerName, customerCode, uomId, pathId, pathCode, pathSequence);
        this.customerSpell = customerSpell;
        this.linkman = linkman;
        this.cooperateTypeName = cooperateTypeName;
        this.coustomerGradeName = coustomerGradeName;
    }

    public VisitCustomer(String customerId, String customerName, String customerCode, String uomId, String pathId, String pathCode, String pathSequence, String customerSpell, String linkman, String cooperateTypeName, String coustomerGradeName, String phone, String addr) {
        // Chains to the seven-argument constructor rather than the eleven-argument one, so the
        // four profile assignments are repeated below, and a change to the eleven-argument body
        // does not reach this path.
        this(customerId, customerName, customerCode, uomId, pathId, pathCode, pathSequence);
        this.customerSpell = customerSpell;
        this.linkman = linkman;
        this.cooperateTypeName = cooperateTypeName;
        this.coustomerGradeName = coustomerGradeName;
        this.phone = phone;
        this.addr = addr;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getUomId() {
        return uomId;
    }

    public void setUomId(String uomId) {
        this.uomId = uomId;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getPathCode() {
        return pathCode;
    }

    public void setPathCode(String pathCode) {
        this.pathCode = pathCode;
    }

    public String getPathSequence() {
        return pathSequence;
    }

    public void setPathSequence(String pathSequence) {
        this.pathSequence = pathSequence;
    }

    public String getCustomerSpell() {
        return customerSpell;
    }

    public void setCustomerSpell(String customerSpell) {
        this.customerSpell = customerSpell;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getCooperateTypeName() {
        return cooperateTypeName;
    }

    public void setCooperateTypeName(String cooperateTypeName) {
        this.cooperateTypeName = cooperateTypeName;
    }

    public String getCoustomerGradeName() {
        return coustomerGradeName;
    }

    public void setCoustomerGradeName(String coustomerGradeName) {
        this.coustomerGradeName = coustomerGradeName;
    }
}
