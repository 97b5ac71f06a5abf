/*
 * Wraps the server's reply to a write request: a success flag, a message and an untyped data
 * payload.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 服务端写操作的返回：{"status":true,"msg":...,"data":...}
 */
public class StatusModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean status;
	private String msg;
	/**
	 * Declared as Object, so callers must cast or convert it to the type each request returns.
	 */
	private Object data;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
