/*
 * Holds one album, its name and its image items, as a Serializable object so it can be passed in
 * Intent extras.
 */
package com.calnelia.husonguser.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个相册及其图片
 */
public class PhotoUpImageBucket implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields are public as well as reachable through the accessors, so either path changes the
	 * same data.
	 */
	public String bucketName;
	public List<PhotoUpImageItem> imageList;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public List<PhotoUpImageItem> getImageList() {
		return imageList;
	}

	public void setImageList(List<PhotoUpImageItem> imageList) {
		this.imageList = imageList;
	}
}
