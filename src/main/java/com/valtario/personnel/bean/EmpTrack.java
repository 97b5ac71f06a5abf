/*
 * Holds one recorded position of an employee: who it belongs to, where they were as coordinates
 * and address text, and when the fix was taken. All values are exposed through plain getters and
 * setters.
 */
package com.valtario.personnel.bean;

/**
 * @description 员工位置轨迹实体Bean
 */
public class EmpTrack {
    private String empId;               //员工ID
    private String empName;             //员工名称
    private String orgName;             //所属机构名称
    /**
     * latitude and longitude are primitive doubles, so an unset track reads 0.0 rather than null,
     * which cannot be told apart from a real zero coordinate.
     */
    private double latitude;            //纬度
    private double longitude;           //经度
    private String address;             //地址
    /**
     * Stored as text, not parsed into a time type.
     */
    private String createTime;          //定位时间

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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
