/*
 * Plain serializable pair of an id and the text shown for it, with no logic beyond its accessors.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 往来单位（供应商、客户）下拉项：id 与显示名 text
 */
public class Unit implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
