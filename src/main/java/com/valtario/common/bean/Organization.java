/*
 * Describes one organization node in a tree: its id, level and name, the treePath string, the
 * parentId that links it to its parent, and whether it has children and carries permission. Every
 * property is stored and returned unchanged.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 组织
 */
public class Organization implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String orgLevel;
	private String orgName;
	private String treePath;
	/**
	 * Boxed Boolean, so it can be null when never set; unboxing it with a plain if throws
	 * NullPointerException.
	 */
	private Boolean hasChildren;
	private String parentId;
	/**
	 * Also a boxed Boolean that may be null; its getter is named getIsPermission, which bean tools
	 * map to an "isPermission" property.
	 */
	private Boolean isPermission;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(String orgLevel) {
		this.orgLevel = orgLevel;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getTreePath() {
		return treePath;
	}

	public void setTreePath(String treePath) {
		this.treePath = treePath;
	}

	public Boolean getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(Boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Boolean getIsPermission() {
		return isPermission;
	}

	public void setIsPermission(Boolean isPermission) {
		this.isPermission = isPermission;
	}
}
