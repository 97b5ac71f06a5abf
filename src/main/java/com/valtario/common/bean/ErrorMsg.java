/*
 * Serializable pair of a numeric error code and its message text, as returned by the server.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 服务端返回的错误信息
 */
public class ErrorMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so an unset code reads as 0 and cannot be told apart from a real code of 0.
	 */
	private int errorCode;
	private String errorMsg;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
