/*
 * Response for the post feed: code and message, broker count, the HuCircleInfo posts and the
 * adverts shown alongside them.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: MessageCircleList
 * 
 */
public class MessageCircleList implements Serializable {

	private final static long serialVersionUID = -7988428557313482345L;
	@Expose
	public Integer code;		//返回代码
	@Expose
	public String message;	//提示信息 
	@Expose
	public Integer brokerCount;	//数量
	@Expose
	public List<HuCircleInfo> datas;	//呼站
	@Expose
	public List<AdvertList> adverts;	//广告

	

}
