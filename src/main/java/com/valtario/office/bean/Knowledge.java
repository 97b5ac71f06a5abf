/*
 * Plain serializable data holder for one node of a knowledge tree, with each private field read
 * and written through a matching getter and setter pair that does no checking or conversion. Nodes
 * link into a tree by value: a node's parentId holds another node's id, knowledgeLevel records how
 * deep the node sits and childrenNum counts its children. The other fields carry the node's type,
 * authorization, tag, file details and usage counters for display.
 */
package com.valtario.office.bean;

import java.io.Serializable;
import java.util.Date;

public class Knowledge implements Serializable {
    /**
     * Value matched against the parentId of child nodes, so changing it on its own detaches those
     * children from this node.
     */
    private String id;                          //知识树Id
    private String objType;                     //知识树类型
    private String authTypeName;                //授权类型名称
    private String knowledgeName;               //知识树名称
    private String parentId;                    //父节点Id
    /**
     * Boxed Integer, so it is null until set, unlike childrenNum, which is a primitive.
     */
    private Integer knowledgeLevel;             //知识树目录深度
    private String knowledgeContent;            //知识树描述
    private String fileExtension;               //文件扩展名
    private String tagName;                     //标签名称
    /**
     * Numeric authorization type held as a boxed Integer, paired with authTypeName as its text
     * label; both stay null until set.
     */
    private Integer authTypeId;                 //授权类型
    private String authTarget;                  //授权目标
    private String authTargetName;              //授权目标名称
    /**
     * Read and download counters are boxed, so an unset counter is null rather than zero and
     * callers doing arithmetic must handle that.
     */
    private Integer readNum;                    //阅读次数
    private Integer downloadNum;                //下载次数
    /**
     * Size is kept as text, so no arithmetic is possible here; its format is whatever the caller
     * supplies.
     */
    private String fileSize;                    //文件大小
    private String createEmp;
    private Date createTime;
    /**
     * Primitive int, so a new instance reports 0 children instead of null.
     */
    private int childrenNum;                    //子节点数量


    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateEmp() {
        return createEmp;
    }

    public void setCreateEmp(String createEmp) {
        this.createEmp = createEmp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthTypeName() {
        return authTypeName;
    }

    public void setAuthTypeName(String authTypeName) {
        this.authTypeName = authTypeName;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public void setKnowledgeLevel(Integer knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public Integer getAuthTypeId() {
        return authTypeId;
    }

    public void setAuthTypeId(Integer authTypeId) {
        this.authTypeId = authTypeId;
    }

    public String getAuthTarget() {
        return authTarget;
    }

    public void setAuthTarget(String authTarget) {
        this.authTarget = authTarget;
    }

    public String getAuthTargetName() {
        return authTargetName;
    }

    public void setAuthTargetName(String authTargetName) {
        this.authTargetName = authTargetName;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public Integer getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(Integer downloadNum) {
        this.downloadNum = downloadNum;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public void setChildrenNum(int childrenNum) {
        this.childrenNum = childrenNum;
    }
}
