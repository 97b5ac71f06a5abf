/*
 * Holds an app version's code, download URL and update summary. versionCode is a String, so
 * comparing versions numerically is left to the caller.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 应用版本，remark 为更新概要
 */
public class VersionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String versionCode;
	private String url;
	private String remark;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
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
