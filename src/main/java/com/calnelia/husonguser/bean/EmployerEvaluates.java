package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 雇主评论
 * @ClassName: EmployerEvaluates 
 *
 */
public class EmployerEvaluates implements Serializable {
	
	@Expose
	public Integer brokerid;	//经纪人ID
	@Expose
	public String headerpath;	//经纪人头像
	@Expose
	public String username;		//经纪人用户名
	@Expose
	public Integer sex;			//经纪人性别
	/**
	 * Primitive double, unlike the boxed ids, so an absent point reads 0.0 rather than null.
	 */
	@Expose
	public double point;		//评价星级
	@Expose
	public String content;		//评论内容
	@Expose
	public Integer evaluateid;
	@Expose
	public Integer orderid;		//订单ID
	@Expose
	public String createtime;	//评论时间

	
}
