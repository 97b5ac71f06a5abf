/*
 * Records one family member of an employee: the employee's id and name, the relative's name, the
 * relationship, a contact phone, an address and a remark. All values are plain Strings with
 * getters and setters.
 */
package com.valtario.personnel.bean;

import java.io.Serializable;

/**
 * @description 员工家庭关系实体Bean
 */
public class HrHomerelationship implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
     * removing a field changes that id, and copies serialized earlier then fail to deserialize.
     */
    private String id;            //ID
    private String empId;         //员工ID
    private String empName;       //员工名称
    private String privyName;     //家属姓名
    private String relationship;  //关系
    /**
     * Free text; no phone format is checked.
     */
    private String linkPhone;     //联系电话
    private String address;       //联系地址
    private String remark;        //备注

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPrivyName() {
        return privyName;
    }

    public void setPrivyName(String privyName) {
        this.privyName = privyName;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
