/*
 * Pairs an option id with its display text for a drop-down choice such as an approval flow; both
 * are free Strings.
 */
package com.valtario.personnel.bean;

/**
 * 审批流程等下拉选项
 */
public class ComboModel {
	private String id;//选项ID
	private String text;//选项名称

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
