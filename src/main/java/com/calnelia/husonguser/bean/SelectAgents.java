package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One broker who bid on an order: bid id and checked state, broker id, name, avatar, stars, level,
 * finished orders and map position.
 */
public class SelectAgents implements Serializable{
	private final static long serialVersionUID = 1L;
	
	@Expose
	public Integer orderId;				//订单ID
	@Expose
	public Integer isChecked;			//抢单状态
	@Expose
	public double stars;					//星级
	@Expose
	public Integer level;				//级别
	@Expose
	public Integer orders;				//已完成订单
	@Expose
	public String headerpic;				//头像路径
	@Expose
	public Integer orderBrokerId;		//订单抢单id
	@Expose
	public Integer brokerId;			//经纪人ID
	@Expose
	public String username;				//用户名
	/**
	 * Longitude and latitude are separate doubles giving the broker's position.
	 */
	@Expose
	public double longitude;			//经纬度
	@Expose
	public double latitude;				//经纬度

}
