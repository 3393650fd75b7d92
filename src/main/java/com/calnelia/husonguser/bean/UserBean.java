/*
 * Minimal user view: id, nickname and avatar path, embedded in comment and reply lists.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@Expose
	public Integer userid;					//用户编号
	@Expose
	public String nickname;					//用户昵称
	@Expose
	public String headerpath;				//用户头像

}
