/*
 * A serializable attachment record of eight fields, each read and written through a plain getter
 * and setter that do no checks, so any field stays null until it is set.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 附件
 */
public class CommonAttachment implements Serializable {

	/**
	 * Kept at 1 so that serialized copies read back only while this value stays the same; changing
	 * it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String relNo;
	/**
	 * relType is the only field that is not a String, so the whole object serializes only if its
	 * BusinessCode value is serializable too.
	 */
	private BusinessCode relType;
	private String type;
	private String sort;
	private String fileName;
	private String url;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelNo() {
		return relNo;
	}

	public void setRelNo(String relNo) {
		this.relNo = relNo;
	}

	public BusinessCode getRelType() {
		return relType;
	}

	public void setRelType(BusinessCode relType) {
		this.relType = relType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
