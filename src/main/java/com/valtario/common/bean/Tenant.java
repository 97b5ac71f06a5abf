/*
 * Holds a tenant's display settings: its name, logo, title, the enableIm and i18nSupport values,
 * and the udf5 and udf10 strings. Each is a String stored and returned unchanged, so callers
 * decide how to read the switch-like values. No serialVersionUID here changes, so the stream form
 * stays compatible as long as the field types stay the same.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 租户
 */
public class Tenant implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tenantName;
	private String tenantLogo;
	private String tenantTitle;
	/**
	 * A String rather than a boolean, so "enabled" depends on the values callers compare it
	 * against.
	 */
	private String enableIm;
	private String i18nSupport;
	private String udf5;
	private String udf10;

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getTenantLogo() {
		return tenantLogo;
	}

	public void setTenantLogo(String tenantLogo) {
		this.tenantLogo = tenantLogo;
	}

	public String getTenantTitle() {
		return tenantTitle;
	}

	public void setTenantTitle(String tenantTitle) {
		this.tenantTitle = tenantTitle;
	}

	public String getEnableIm() {
		return enableIm;
	}

	public void setEnableIm(String enableIm) {
		this.enableIm = enableIm;
	}

	public String getI18nSupport() {
		return i18nSupport;
	}

	public void setI18nSupport(String i18nSupport) {
		this.i18nSupport = i18nSupport;
	}

	public String getUdf5() {
		return udf5;
	}

	public void setUdf5(String udf5) {
		this.udf5 = udf5;
	}

	public String getUdf10() {
		return udf10;
	}

	public void setUdf10(String udf10) {
		this.udf10 = udf10;
	}
}
