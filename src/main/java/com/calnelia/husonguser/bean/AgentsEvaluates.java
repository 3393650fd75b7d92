package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 经纪人评论
 * @ClassName: AgentsEvaluates 
 *
 */
public class AgentsEvaluates implements Serializable{
	@Expose
	public Integer userid;				//用户ID
	/**
	 * Primitive double: a missing point reads as 0.0, the same as a zero rating.
	 */
	@Expose
	public double point;				//评价星级
	@Expose
	public String nickname;				//昵称
	@Expose
	public String headerpath;			//头像
	@Expose
	public Integer sex;					//性别
	@Expose
	public String content;				//评论内容
	@Expose
	public Integer evaluateid;	
	@Expose
	public Integer orderid;				//订单ID
	@Expose
	public String createtime;			//创建时间
	
}
