package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 订单列表
 * @ClassName: HuRecord 
 *
 */
public class HuRecord implements Serializable{
	@Expose
	public final static long serialVersionUID = 1L;
	@Expose
	public Integer orderid;			//订单ID
	/**
	 * ordertypeid and type are separate keys, both boxed and null when absent.
	 */
	@Expose
	public Integer ordertypeid;		//订单类型
	@Expose
	public Integer brokerid;		//经纪人ID
	@Expose
	public Integer status;			//状态
	@Expose
	public String telephone;		//联系人电话
	@Expose
	public String createtime;		//创建时间
	@Expose
	public String sendaddress;		//送达地址
	@Expose
	public String getaddress;		//收货地址
	@Expose
	public String descption;		//描述
	@Expose
	public String voicepath;		//语音
	@Expose
	public Integer orderbrokerid;		//订单抢单ID
	/**
	 * tip and fee are doubles, so round their sum: 0.1 + 0.2 gives 0.30000000000000004.
	 */
	@Expose
	public double tip;				//小费	
	@Expose
	public double fee;				//运费
	@Expose
	public Integer type;			//订单类型
	
	
}
