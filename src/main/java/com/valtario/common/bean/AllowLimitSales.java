/*
 * A serializable bean linking a part record, with its name and model, to an allow flag under a
 * parent id.
 */
package com.valtario.common.bean;

import java.io.Serializable;

public class AllowLimitSales implements Serializable{
    private String parentId;
    private String isAllow;
    private String partRecId;
    private String partName;
    private String pnModel;

    /**
     * parentId, isAllow and partRecId read back as "" when unset, while partName and pnModel
     * return null as stored, so callers must check those two.
     */
    public String getParentId() {
        return parentId == null ? "" : parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsAllow() {
        return isAllow == null ? "" : isAllow;
    }

    public void setIsAllow(String isAllow) {
        this.isAllow = isAllow;
    }

    public String getPartRecId() {
        return partRecId == null ? "" : partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPnModel() {
        return pnModel;
    }

    public void setPnModel(String pnModel) {
        this.pnModel = pnModel;
    }
}
