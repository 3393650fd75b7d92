/*
 * Holds one image's file path and whether it is selected, as a Serializable object; a new item
 * starts unselected.
 */
package com.calnelia.husonguser.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoUpImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private boolean selected = false;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
