/*
 * Serializable image entry: a numeric source type, a path and a selection flag, with plain
 * accessors.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 图片，imageType 1 为服务器图片，2 为本地图片
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int that reads 0 until set; code that branches on 1 or 2 falls into neither case
	 * for an unset item.
	 */
	private int imageType;
	private String photoPath;
	/**
	 * Defaults to false.
	 */
	private boolean select;

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
