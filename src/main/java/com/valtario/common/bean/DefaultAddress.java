/*
 * Serializable wrapper holding a total count and a list of DataBean entries, each with an address
 * level code and an address name.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 默认收货地区：total 条地址，addrLevel 为 "1" 省、"2" 市、"3" 区
 */
public class DefaultAddress implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int that defaults to 0 and is set apart from data; nothing keeps it equal to
	 * data.size(), so a total of 3 with two entries is possible.
	 */
	private int total;
	private List<DataBean> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * Static, so it can be created and serialized without an outer DefaultAddress instance.
	 */
	public static class DataBean implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * The level code is a String; compare it with equals, for example
		 * "2".equals(getAddrLevel()).
		 */
		private String addrLevel;
		private String addrName;

		public String getAddrLevel() {
			return addrLevel;
		}

		public void setAddrLevel(String addrLevel) {
			this.addrLevel = addrLevel;
		}

		public String getAddrName() {
			return addrName;
		}

		public void setAddrName(String addrName) {
			this.addrName = addrName;
		}
	}
}
