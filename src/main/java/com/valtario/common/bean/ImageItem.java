/*
 * Serializable pair of a local image path and a selection flag for picking images.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片：本地路径及是否已选中
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imagePath;
	/**
	 * Starts false, so a new item is unselected until setSelected(true) is called.
	 */
	private boolean isSelected = false;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
