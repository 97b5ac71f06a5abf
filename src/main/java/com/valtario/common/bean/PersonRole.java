/*
 * Holds one role name for a person, stored and returned unchanged.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 人员角色
 */
public class PersonRole implements Serializable {

	private static final long serialVersionUID = 1L;
	private String roleName;

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
