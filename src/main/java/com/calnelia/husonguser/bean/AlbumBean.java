/*
 * Photo album summary: name, picture count and a unique id.
 */
package com.calnelia.husonguser.bean;

public class AlbumBean {
	
	/**
	 * 相册名
	 */
	public String name;
	
	/**
	 * 相册中图片总数
	 */
	public int count;
	
	/**
	 * 相册ID，作为唯一标识符
	 */
	public long id;
}
