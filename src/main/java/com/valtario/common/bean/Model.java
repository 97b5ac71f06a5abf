/*
 * Serializable named group holding a title and a list of DataModel rows.
 */
package com.valtario.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可拖动的模块
 */
public class Model implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * The getter returns the stored list itself, so changes made through it change this Model.
	 */
	private List<DataModel> datas;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<DataModel> getDatas() {
		return datas;
	}

	public void setDatas(List<DataModel> datas) {
		this.datas = datas;
	}
}
