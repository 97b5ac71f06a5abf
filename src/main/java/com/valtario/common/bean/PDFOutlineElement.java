/*
 * Describes one row of a tree list that can be either a department or an employee, with its title,
 * parent id, depth level, tree path, expanded and checked state, and optional org id and name. The
 * two constructors fill the same core fields. The second one always starts the row unchecked and
 * is the only one that sets misPermis. Level, expanded, checked, orgId and orgName can change
 * after construction; the other fields are fixed.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 树形列表节点（部门或员工）
 */
public class PDFOutlineElement implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String outlineTitle;
	private boolean mhasParent;
	private boolean mhasChild;
	private boolean misPermis;
	private String parent;
	private int level;
	private boolean expanded;
	private String treePath;
	private boolean isOrg;
	private boolean checked;
	private String orgId;
	private String orgName;

	/**
	 * Constructs a row with misPermis left false, and with orgId and orgName null until their
	 * setters are called.
	 */
	public PDFOutlineElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild, String parent,
			int level, boolean expanded, String treePath, boolean isOrg, boolean checked) {
		this.id = id;
		this.outlineTitle = outlineTitle;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.expanded = expanded;
		this.treePath = treePath;
		this.isOrg = isOrg;
		this.checked = checked;
	}

	public PDFOutlineElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild, boolean misPermis,
			String parent, int level, boolean expanded, String treePath, boolean isOrg, boolean single) {
		// 单选树（OrgActivity）：行一律未勾选，勾选即选中
		this(id, outlineTitle, mhasParent, mhasChild, parent, level, expanded, treePath, isOrg, false);
		// Set after the delegated call, because the ten-argument constructor does not take this
		// value.
		this.misPermis = misPermis;
	}

	public String getId() {
		return id;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public boolean getMisPermis() {
		return misPermis;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Lets a caller re-indent a row after building it, for example when the tree is re-rooted.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean getIsOrg() {
		return isOrg;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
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
}
