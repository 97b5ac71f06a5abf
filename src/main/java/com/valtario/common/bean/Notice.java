/*
 * Serializable notice record. It carries title and content, type and audience id/name pairs,
 * yes/no flags held as strings, three attachment slots, creator and editor names, and a send time.
 * Every field starts null and has a plain getter and setter. Nothing in the class checks or
 * derives one field from another.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 公告
 */
public class Notice implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the class structure; adding,
     * removing or renaming members changes it, and copies serialized before the change can no
     * longer be read.
     */
    private String title;
    private String content;
    /**
     * authTypeId and authTypeName are set separately; changing the id does not update the name.
     */
    private String authTypeId;
    private String authTypeName;
    /**
     * typeId and typeName form another id/name pair kept only by the caller.
     */
    private String typeId;
    private String typeName;
    /**
     * needMark, isTop and mustReply are String flags rather than booleans; test them with equals,
     * which also handles null.
     */
    private String needMark;
    private String isTop;
    private String mustReply;
    /**
     * sendTarget and sendTargetName are stored side by side with no parsing or lookup here.
     */
    private String sendTarget;
    private String sendTargetName;
    /**
     * orgData and orgDataName are likewise independent strings.
     */
    private String orgData;
    private String orgDataName;
    /**
     * Three fixed attachment slots; the class has no list, so a fourth attachment has nowhere to
     * go.
     */
    private String attach1;
    private String attach2;
    private String attach3;
    /**
     * createEmp holds an id-like value and createEmpName a display name; the two are not linked
     * here.
     */
    private String createEmp;
    private String createEmpName;
    /**
     * Only the editor's name is kept; there is no matching editor id field.
     */
    private String modifyEmpName;
    /**
     * Another String flag; compare with equals.
     */
    private String isPushed;
    /**
     * Date is mutable, and the getter and setter share the instance with the caller.
     */
    private Date sendTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthTypeId() {
        return authTypeId;
    }

    public void setAuthTypeId(String authTypeId) {
        this.authTypeId = authTypeId;
    }

    public String getAuthTypeName() {
        return authTypeName;
    }

    public void setAuthTypeName(String authTypeName) {
        this.authTypeName = authTypeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getNeedMark() {
        return needMark;
    }

    public void setNeedMark(String needMark) {
        this.needMark = needMark;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getMustReply() {
        return mustReply;
    }

    public void setMustReply(String mustReply) {
        this.mustReply = mustReply;
    }

    public String getSendTarget() {
        return sendTarget;
    }

    public void setSendTarget(String sendTarget) {
        this.sendTarget = sendTarget;
    }

    public String getSendTargetName() {
        return sendTargetName;
    }

    public void setSendTargetName(String sendTargetName) {
        this.sendTargetName = sendTargetName;
    }

    public String getOrgData() {
        return orgData;
    }

    public void setOrgData(String orgData) {
        this.orgData = orgData;
    }

    public String getOrgDataName() {
        return orgDataName;
    }

    public void setOrgDataName(String orgDataName) {
        this.orgDataName = orgDataName;
    }

    public String getAttach1() {
        return attach1;
    }

    public void setAttach1(String attach1) {
        this.attach1 = attach1;
    }

    public String getAttach2() {
        return attach2;
    }

    public void setAttach2(String attach2) {
        this.attach2 = attach2;
    }

    public String getAttach3() {
        return attach3;
    }

    public void setAttach3(String attach3) {
        this.attach3 = attach3;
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

    public String getModifyEmpName() {
        return modifyEmpName;
    }

    public void setModifyEmpName(String modifyEmpName) {
        this.modifyEmpName = modifyEmpName;
    }

    public String getIsPushed() {
        return isPushed;
    }

    public void setIsPushed(String isPushed) {
        this.isPushed = isPushed;
    }

    /**
     * Returns the stored Date itself, so changing the result also changes the notice.
     */
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
