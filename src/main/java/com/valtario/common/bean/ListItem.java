/*
 * Serializable entry for an indexed pick list: an id, two caption strings and an index letter.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 带字母索引的选择列表项
 */
public class ListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String caption;
	private String ncaption;
	/**
	 * Set on its own; nothing here derives it from caption, so the caller must keep it consistent
	 * when grouping by letter.
	 */
	private String alpha;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getNcaption() {
		return ncaption;
	}

	public void setNcaption(String ncaption) {
		this.ncaption = ncaption;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}
}
