/*
 * One comment on an order's post, with its author list and its replies held as HuCircleDetailsList
 * items.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HuCircleDetails implements Serializable {
	
	@Expose
	public final static long serialVersionUID = 1L;
	@Expose
	public Integer commentid;					//评论主键
	@Expose
	public Integer orderid;						//订单编号
	/**
	 * Kept as a String here, unlike the Integer userid in UserBean.
	 */
	@Expose
	public String userid;						//评论人编号
	@Expose
	public Integer pcommentid;					//回复评论id
	@Expose
	public String context;						//内容
	@Expose
	public String sendtime;						//当前时间
	@Expose
	public List<UserBean> user;					//用户信息
	@Expose
	public List<HuCircleDetailsList> pcomment;	//回复评论
	
}
