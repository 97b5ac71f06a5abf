/*
 * Serializable menu entry with id, icon, level, name, function string and parent link, all with
 * plain accessors.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 菜单
 */
public class MenuInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String menuIcon;
	/**
	 * A boxed Integer that may be null; unboxing a null level throws NullPointerException.
	 */
	private Integer menuLevel;
	private String menuName;
	private String menuFunc;
	/**
	 * parentName is stored apart from parentId and is not looked up from it.
	 */
	private String parentName;
	private String parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public Integer getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(Integer menuLevel) {
		this.menuLevel = menuLevel;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuFunc() {
		return menuFunc;
	}

	public void setMenuFunc(String menuFunc) {
		this.menuFunc = menuFunc;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
