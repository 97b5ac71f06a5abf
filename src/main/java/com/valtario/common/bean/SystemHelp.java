/*
 * Holds one help entry with an id, a title and an HTML content string, stored unchanged; rendering
 * the HTML is left to whoever displays it.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 系统帮助，content 为 HTML
 */
public class SystemHelp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
