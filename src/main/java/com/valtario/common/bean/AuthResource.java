/*
 * Serializable holder for the signed-in user's permission codes and menu list, both null until
 * set.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 登录人的权限和菜单
 */
public class AuthResource implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A Set, so duplicate codes collapse and a check is a contains call.
	 */
	private Set<String> permissions;
	private List<MenuInfo> menuInfos;

	public Set<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(Set<String> permissions) {
		this.permissions = permissions;
	}

	public List<MenuInfo> getMenuInfos() {
		return menuInfos;
	}

	public void setMenuInfos(List<MenuInfo> menuInfos) {
		this.menuInfos = menuInfos;
	}
}
