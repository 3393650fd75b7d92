package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 消息
 * @ClassName: HuNews 消息
 * 
 */
public class HuNews implements Serializable {
	
	@Expose
	public final static long serialVersionUID = 1L;
	/**
	 * Keys mix camelCase (messageId, orderId) with lowercase (createtime); each field name must
	 * match its JSON key exactly.
	 */
	@Expose
	public Integer messageId;	//消息ID
	@Expose
	public Integer orderId;		//订单编号
	@Expose
	public Integer fromUserId;	//来自用户ID
	@Expose
	public Integer userId;		//否是本人消息
	@Expose
	public Integer userType;
	@Expose
	public Integer type;		//消息类型：0订单、1呼圈评论、2呼圈附近发动、3其他
	@Expose
	public String message;		//消息内容
	@Expose
	public String createtime;	//创建时间
	@Expose
	public String updatetime;	//完成时间
	
	

}
