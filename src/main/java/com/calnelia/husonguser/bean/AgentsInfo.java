package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 经纪人数据
 * @ClassName: AgentsInfo 
 *
 */
public class AgentsInfo  implements Serializable {
	@Expose
	public String telephone; // 手机号
	@Expose
	public String username; // 用户名
	@Expose
	public String headerpath; // 头像
	@Expose
	public Integer sex; // 0保密 1男 2女
	@Expose
	public Integer level; // 级别
	@Expose
	public Integer popid; // popid
	@Expose 
	public Integer iscollection; //是否收藏
	/**
	 * Primitive and initialised to 0, so an absent stars key leaves 0 rather than null.
	 */
	@Expose
	public float stars = 0;
	@Expose
	public Integer orderCount; // 完成订单数
	
}
