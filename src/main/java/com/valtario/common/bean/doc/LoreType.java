/*
 * Describes one node of a levelled type tree as a serializable bean, linked upward by parent id
 * and parent name and flagged when it has children; nothing here checks that these fields agree.
 */
package com.valtario.common.bean.doc;

import java.io.Serializable;

public class LoreType implements Serializable{

    /**
     * Primitive, so it reads false until set; the getter's is prefix makes the bean property
     * hasChildren.
     */
    private boolean hasChildren;

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLoreLevel() {
        return loreLevel;
    }

    public void setLoreLevel(int loreLevel) {
        this.loreLevel = loreLevel;
    }

    public String getLoreTypeName() {
        return loreTypeName;
    }

    public void setLoreTypeName(String loreTypeName) {
        this.loreTypeName = loreTypeName;
    }

    /**
     * Also primitive, so it defaults to 0; no range is enforced on the level.
     */
    private int loreLevel;
    private String loreTypeName;

    public String getParentLoreName() {
        return parentLoreName;
    }

    public void setParentLoreName(String parentLoreName) {
        this.parentLoreName = parentLoreName;
    }

    /**
     * Parent name and parent id are stored separately and set independently, so updating one
     * leaves the other as it was.
     */
    private String parentLoreName;

    public String getParentLoreId() {
        return parentLoreId;
    }

    public void setParentLoreId(String parentLoreId) {
        this.parentLoreId = parentLoreId;
    }

    private String parentLoreId;
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
