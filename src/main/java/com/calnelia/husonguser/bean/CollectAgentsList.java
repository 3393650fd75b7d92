package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 收藏经纪人列表
 * @ClassName: CollectAgentsList 
 *
 */
public class CollectAgentsList implements Serializable{
	
	/**
	 * Primitive double, while level and ordercount are boxed and read null when absent.
	 */
	@Expose
	public double stars;			//星级
	@Expose
	public Integer level;			//级别
	@Expose
	public String  headerpath;		//头像
	@Expose
	public Integer colluserid;		//收藏人ID
	@Expose
	public Integer brokerid;		//经纪人ID
	@Expose
	public Integer ordercount;		//已完成订单
	@Expose
	public String telephone;		//手机号
	@Expose
	public String username;			//经纪人姓名  

}
