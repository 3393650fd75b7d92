/*
 * Saved address of a user (contact name, phone and detail text); extends raw Message, so it also
 * carries object and error.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

public class AddressList extends Message {
	
	private static final long serialVersionUID = 1L;
	
	@Expose
	public Integer addressid;			//地址ID
	@Expose
	public String	createtime;
	@Expose
	public String	name;				//联系人	
	@Expose
	public String	telephone;			//手机号
	@Expose
	public String	text;				//详细地址
	@Expose
	public String	updatetime;	
	@Expose
	public Integer  userid;
}
