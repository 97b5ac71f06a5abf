/*
 * Serializable dictionary entry with an id and three independent strings: text, itemCode and
 * itemName. equals and hashCode are not overridden, so collections compare entries by identity.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 数据字典项
 */
public class DictItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String text;
	private String itemCode;
	private String itemName;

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

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
