/*
 * Holds one clock-in record as a plain bean: who clocked in, for which organization and clock-in
 * type, where (raw and Baidu coordinates plus an address), with what photo, and fields for
 * creation, edits, deletion and server sync. The list screen builds these objects from the
 * server's JSON with FastJsonUtils.getBeanList. It then reads the location, photo and employee
 * name fields when a list item's address or picture is tapped. Nothing here checks or converts
 * values, so every field keeps the text the JSON supplied.
 */
package com.valtario.personnel.bean;

/**
 * @description 打卡实体Bean
 */

public class Attendance {
    private String id;

    /**
     * Timestamp kept as the server's text and never parsed, so any format passes through
     * unchanged.
     */
    private String   createTime;
    private String   createEmp;       //创建人
    private String   dataCode;           //预留字段
    private String   modifyEmp;       //最后修改人
    private String   serverFlag;         //数据上传同步服务器标志
    /**
     * Primitive int, so a record whose JSON lacks this value reads as 0 rather than null.
     */
    private int     version;          //版本号
    private String   deleteEmp;       //删除人
    private String   empRecId;           //员工记录ID
    private String   empId;               //员工ID
    private String   empName;             //员工名称
    private String   orgId;               //所属机构ID
    private String   orgName;             //所属机构名称
    private String   attenTypeId;         //打卡类型ID
    private String   attenTypeName;       //打卡类型名称
    /**
     * Coordinates are kept as text. The list screen turns longitude and latitude into doubles with
     * Double.parseDouble when the address is tapped, so these two must hold numeric text for the
     * map to open.
     */
    private String longitude;          //经度
    private String latitude;            //纬度
    /**
     * A second coordinate pair, stored apart from longitude/latitude; nothing in this class
     * converts between the two pairs.
     */
    private String bdlongitude;        //百度经度
    private String bdlatitude;         //百度纬度
    /**
     * Handed to the web image viewer as the picpath extra when the item's image is tapped; the
     * list screen calls toString on it, so it must not be null at that point.
     */
    private String   photo;              //照片url
    private String   esn;
    private String   imsi;
    private String   locateType;         //位置类型
    private String   status;
    private String   attendanceAddr;     //位置地址
    private String   remark;
    /**
     * Starts false for every new instance and is the only field that toString leaves out.
     */
    private boolean flag=false;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateEmp() {
        return createEmp;
    }

    public void setCreateEmp(String createEmp) {
        this.createEmp = createEmp;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    public String getModifyEmp() {
        return modifyEmp;
    }

    public void setModifyEmp(String modifyEmp) {
        this.modifyEmp = modifyEmp;
    }

    public String getServerFlag() {
        return serverFlag;
    }

    public void setServerFlag(String serverFlag) {
        this.serverFlag = serverFlag;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDeleteEmp() {
        return deleteEmp;
    }

    public void setDeleteEmp(String deleteEmp) {
        this.deleteEmp = deleteEmp;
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

    public String getEmpRecId() {
        return empRecId;
    }

    public void setEmpRecId(String empRecId) {
        this.empRecId = empRecId;
    }

    public String getAttenTypeId() {
        return attenTypeId;
    }

    public void setAttenTypeId(String attenTypeId) {
        this.attenTypeId = attenTypeId;
    }

    public String getAttenTypeName() {
        return attenTypeName;
    }

    public void setAttenTypeName(String attenTypeName) {
        this.attenTypeName = attenTypeName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBdlongitude() {
        return bdlongitude;
    }

    public void setBdlongitude(String bdlongitude) {
        this.bdlongitude = bdlongitude;
    }

    public String getBdlatitude() {
        return bdlatitude;
    }

    public void setBdlatitude(String bdlatitude) {
        this.bdlatitude = bdlatitude;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getLocateType() {
        return locateType;
    }

    public void setLocateType(String locateType) {
        this.locateType = locateType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAttendanceAddr() {
        return attendanceAddr;
    }

    public void setAttendanceAddr(String attendanceAddr) {
        this.attendanceAddr = attendanceAddr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line, in declaration order from id to
        // remark. Through string concatenation a null field prints as the text null.
        return "id" + id + "\n createTime=" + createTime + "\n createEmp=" + createEmp + "\n dataCode=" + dataCode +
                "\n modifyEmp=" + modifyEmp + "\n serverFlag=" + serverFlag + "\n version=" + version + "\n deleteEmp=" +
                deleteEmp + "\n empRecId=" + empRecId + "\n empId=" + empId + "\n empName=" + empName + "\n orgId=" +
                orgId + "\n orgName=" + orgName + "\n attenTypeId=" + attenTypeId + "\n attenTypeName=" +
                attenTypeName + "\n longitude=" + longitude + "\n latitude=" + latitude + "\n bdlongitude=" +
                bdlongitude + "\n bdlatitude=" + bdlatitude + "\n photo=" + photo + "\n esn=" + esn + "\n imsi=" + imsi +
                "\n locateType=" + locateType + "\n status=" + status + "\n attendanceAddr=" + attendanceAddr +
                "\n remark=" + remark;
    }
}
