/*
 * Config record with a keye/valuee pair, text and description, the same fields as Hotline; extends
 * raw Message, inheriting object and error.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

/**
 * 新协议
 * @ClassName: Terms 
 *
 */
public class Terms extends Message {
	
	private final static long serialVersionUID = 1L;
	@Expose
	public Integer configid;
	@Expose
	public String createtime;
	@Expose
	public String updatetime;
	@Expose
	public String descption;
	@Expose
	public String keye;
	@Expose
	public Integer popid;
	@Expose
	public String text;
	@Expose
	public String valuee;

}
