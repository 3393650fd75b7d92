/*
 * One reply to a comment: the same fields as HuCircleDetails minus commentid and the reply list,
 * so replies cannot nest further.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HuCircleDetailsList implements Serializable {
	
	@Expose
	public final static long serialVersionUID = 1L;
	@Expose
	public Integer orderid;				//订单编号
	@Expose
	public String userid;				//评论人编号
	@Expose
	public Integer pcommentid;			//回复评论id
	@Expose
	public String context;				//内容
	@Expose
	public String sendtime;				//当前时间
	@Expose
	public List<UserBean> user;			//用户信息
	
}
