/*
 * Serializable type with no data fields, only a fixed serialVersionUID.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 陈列检查
 */
public class DisplayCheck implements Serializable {

	private static final long serialVersionUID = 1L;
}
