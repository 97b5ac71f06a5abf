/*
 * Serializable feedback entry: content, contact mail and phone, a status code and the creation
 * time.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 意见反馈，status 0、1、2
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String linkMail;
	private String linkTel;
	/**
	 * Held as a String, so compare with "1".equals(getStatus()) rather than ==.
	 */
	private String status;
	/**
	 * The getter returns the stored mutable Date, so edits to it change this entry.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkMail() {
		return linkMail;
	}

	public void setLinkMail(String linkMail) {
		this.linkMail = linkMail;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
