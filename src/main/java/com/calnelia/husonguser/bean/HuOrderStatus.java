/*
 * One progress step of an order: status text, content, a message for the user and timestamps;
 * extends raw Message.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

public class HuOrderStatus extends Message {
	
	private final static long serialVersionUID = 1L;
	@Expose
	public Integer progressId;
	@Expose
	public Integer orderid;
	@Expose
	public String orderStatus;
	@Expose
	public String createtime;
	@Expose
	public String updatetime;
	@Expose
	public String content;
	@Expose
	public String userMsg;
}
