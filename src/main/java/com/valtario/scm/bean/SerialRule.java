/*
 * Carries one serial-number rule: a name, an allowed length range, required contained text, a
 * prefix and suffix, an enabled marker, a regular expression, a tenant schema, a description and a
 * priority. Three getters substitute defaults for null: minLength and maxLength read back as 0,
 * and enabled reads back as an empty string, while the raw fields stay null.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

/**
 * 序列号规则实体
 */
public class SerialRule implements Serializable {
	private String id; // 主键
	private String ruleName; // 规则名称
	private Integer minLength; // 最小序列号长度
	private Integer maxLength; // 最大序列号长度
	private String snContains; // 包含
	private String snStartsWith; // 起始字符
	private String snEndsWidth; // 结尾
	private String enabled; // 是否启用
	private String regexpContent; // 正则式
	private String tenantSchema;
	private String description;
	/**
	 * Primitive int, so a rule whose priority was never set reads as 0.
	 */
	private int priority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 规则名称
	 * 
	 * @return
	 */
	public String getRuleName() {
		return ruleName;
	}

	/**
	 * 规则名称
	 * 
	 * @param ruleName
	 */
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * 最小序列号长度
	 * 
	 * @return
	 */
	public Integer getMinLength() {
		// A null minimum is reported as 0, so a caller cannot tell an unset minimum from an
		// explicit 0. For example, after setMinLength(null) this returns 0.
		return minLength == null ? 0 : minLength;
	}

	/**
	 * 最小序列号长度
	 * 
	 * @param minLength
	 */
	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	/**
	 * 最大序列号长度
	 * 
	 * @return
	 */
	public Integer getMaxLength() {
		// Same null-to-0 rule as the minimum. A maximum of 0 therefore comes back both when 0 was
		// set and when nothing was set.
		return maxLength == null ? 0 : maxLength;
	}

	/**
	 * 最大序列号长度
	 * 
	 * @param maxLength
	 */
	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 包含
	 * 
	 */
	public String getSnContains() {
		return snContains;
	}

	/**
	 * 包含
	 * 
	 */
	public void setSnContains(String snContains) {
		this.snContains = snContains;
	}

	/**
	 * 起始字符
	 * 
	 * @return
	 */
	public String getSnStartsWith() {
		return snStartsWith;
	}

	/**
	 * 起始字符
	 * 
	 * @param snStartsWith
	 */
	public void setSnStartsWith(String snStartsWith) {
		this.snStartsWith = snStartsWith;
	}

	/**
	 * 结尾
	 * 
	 * @return
	 */
	public String getSnEndsWidth() {
		return snEndsWidth;
	}

	/**
	 * 结尾
	 * 
	 * @param snEndsWidth
	 */
	public void setSnEndsWidth(String snEndsWidth) {
		this.snEndsWidth = snEndsWidth;
	}

	/**
	 * 是否启用
	 * 
	 * @return
	 */
	public String getEnabled() {
		// Returns an empty string for null, so callers can call equals on the result without a
		// null check.
		return enabled == null ? "" : enabled;
	}

	/**
	 * 是否启用
	 * 
	 * @param enabled
	 */
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	/**
	 * 正则式
	 * 
	 * @return
	 */
	public String getRegexpContent() {
		return regexpContent;
	}

	/**
	 * 正则式
	 * 
	 * @param regexpContent
	 */
	public void setRegexpContent(String regexpContent) {
		this.regexpContent = regexpContent;
	}

	public String getTenantSchema() {
		return tenantSchema;
	}

	public void setTenantSchema(String tenantSchema) {
		this.tenantSchema = tenantSchema;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
