/*
 * App version record: type, url, description, version code and timestamps; extends raw Message.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

/**
 * @ClassName: VersionInfo 版本信息
 * 
 */
public class VersionInfo extends Message{

	private final static long serialVersionUID = 1L;
	
	@Expose
	public Integer versionId;
	@Expose
	public String type;
	@Expose
	public String url;
	@Expose
	public String description;
	/**
	 * versionCode is a String, so comparing versions numerically needs a parse.
	 */
	@Expose
	public String versionCode;
	@Expose
	public String updatetime;
	@Expose
	public String createtime;
}
