/*
 * Serializable pair of a goods pack id and its name, with plain getters and setters and no
 * validation.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 商品包
 */
public class GoodsPack implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String packName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}
}
