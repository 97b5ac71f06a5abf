/*
 * Serializable address node with an id, a parentId linking it to its parent node, and a display
 * name; all three are strings with plain accessors.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 地址（省市区街道），parentId 为 "0" 的是省
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String parentId;
	private String addrName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}
}
