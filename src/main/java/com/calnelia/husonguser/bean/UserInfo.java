/*
 * Full user profile: ids, names, password, phone, avatar, sex, status, money, location and order
 * count; extends raw Message.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

public class UserInfo extends Message{
	private final static long serialVersionUID = 1L;
	
	@Expose
	public Integer userid;
	@Expose
	public Integer user_tip;
	@Expose
	public String username;
	@Expose
	public String nickname;
	@Expose
	public String password;
	@Expose
	public String telephone;
	@Expose
	public String headerpath;
	@Expose
	public Integer sex;
	@Expose
	public String status;
	/**
	 * Money and the coordinates below arrive as strings, so any arithmetic on them needs a parse
	 * first.
	 */
	@Expose
	public String money;
	@Expose
	public String updatetime;
	@Expose
	public String createtime;
	@Expose
	public String longitude;
	@Expose
	public String latitude;
	@Expose
	public String openAccountId;
	@Expose
	public String isvAccountId;
	@Expose
	public Integer order_count;
}
