package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表Details
 * 
 */
public class OrderGoingDetails implements Serializable {
	
	public static final long serialVersionUID = 1L;
	@Expose
	public Integer orderid;				//订单ID
	@Expose
	public Integer ordertypeid;			//订单类型ID
	@Expose
	public Integer popid;				//操作人
	@Expose
	public Integer status;				//状态	
	@Expose
	public String createtime;			//创建时间
	@Expose
	public String telephone;			//联系人电话
	@Expose
	public String descption;			//描述
	/**
	 * tip, fee, discount and red are primitive doubles, so absent keys read 0.0 and totals need
	 * rounding: 0.1 + 0.2 gives 0.30000000000000004.
	 */
	@Expose
	public double tip;					//小费
	@Expose
	public double fee;					//配送费
	@Expose
	public Integer type;				//类型
	@Expose
	public double discount;				//折扣
	@Expose
	public double red;					//红包
	@Expose
	public String voicepath;			//语音
	
	@Expose
	public String headerpath;			//头像
	@Expose
	public String nickname;				//昵称
	@Expose
	public String username;				//用户名
	@Expose
	public String utel;					//用户电话
	@Expose
	public String uheader;				//用户头像
	@Expose
	public String fromName;				//联系人姓名
	@Expose
	public String fromTelephone;		//联系人电话
	@Expose
	public String toName;				//送达人姓名
	@Expose
	public String address;				//送达地址
	@Expose
	public String fromAddress;			//发货地址
	@Expose
	public String toAddress;			//收货地址
	@Expose
	public String toTelephone;			//收货人联系电话
	/**
	 * picpath and picpaths are separate keys, one a string and one a list; either may be null.
	 */
	@Expose
	public String picpath;				//图片1
	@Expose
	public List<String> picpaths;		//图片0


	

}
