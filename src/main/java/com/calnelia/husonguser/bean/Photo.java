/*
 * Image record with a Long ID and two path strings, Path and SmallPath.
 */
package com.calnelia.husonguser.bean;

import java.io.Serializable;

/**
 * @ClassName: Photo 图片实体
 * 
 */
public class Photo implements Serializable{

	private static final long serialVersionUID = -2575796121350032054L;

	/**
	 * 主键
	 */
	public Long ID;
	
	/**
	 * 路径 
	 */
	public String Path;
	
	public String SmallPath;
}
