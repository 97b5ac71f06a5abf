/*
 * Holds one notice as received, with its id, title, HTML content, send time and read flag, as
 * plain properties that store and return values unchanged.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 通知公告，content 为 HTML；hasReaded 0 未读、1 已读
 */
public class Notification implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String sendTime;
	/**
	 * A primitive int, so a fresh instance reads 0, which the class comment defines as unread,
	 * until setHasReaded is called.
	 */
	private int hasReaded;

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

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getHasReaded() {
		return hasReaded;
	}

	public void setHasReaded(int hasReaded) {
		this.hasReaded = hasReaded;
	}
}
