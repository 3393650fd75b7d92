package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * HuCircleInfo 呼站获取数据
 * 
 */
public class HuCircleInfo implements Serializable {

	@Expose
	public final static long serialVersionUID = 1L;
	@Expose
	public Integer orderid;				//订单编号
	@Expose
	public Integer ordertypeid;			//订单类型
	@Expose
	public Integer userid;				//用户编号
	@Expose
	public Integer status;				//订单状态
	@Expose
	public String statusname;			//订单状态名称
	@Expose
	public String telephone;			//电话
	@Expose
	public String headerpath;			//用户头像
	@Expose
	public String createtime;			//订单时间
	@Expose
	public String updatetime;			//完成时间
	@Expose
	public String sendaddress;			//送货地址
	@Expose
	public String getaddress;			//取货地址
	@Expose
	public String descption;			//呼站描述
	@Expose
	public String nickname;				//用户名称
	@Expose
	public String voicepath;			//语音
	/**
	 * Primitive double: a missing tip reads 0.0, unlike the boxed counts below, which read null.
	 */
	@Expose
	public double tip;					//小费
	@Expose
	public String typename;				//类型
	@Expose
	public Integer type;				//类型
	@Expose
	public Integer zambiaCount;			//赞数
	@Expose
	public Integer commentCount;		//评论数
	@Expose
	public Integer zambiastatus;		//点赞状态
	@Expose
	public Integer commentstatus;		//评论状态
	/**
	 * A separate key from picpath, one a list and one a single path; either may be absent.
	 */
	@Expose
	public List<String> picpaths;		//图片0
	@Expose
	public String picpath;				//图片1

	
}
