/*
 * Pairs an area code with its display name; both are plain strings that are stored and returned
 * unchanged.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 地区
 */
public class RegionArea implements Serializable {

	private static final long serialVersionUID = 1L;
	private String areaCode;
	private String areaName;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
