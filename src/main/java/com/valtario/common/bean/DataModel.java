/*
 * Serializable type with no data fields, only a fixed serialVersionUID.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 模块中的一行数据
 */
public class DataModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
