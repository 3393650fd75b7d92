package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

/**
 *红包
 * @ClassName: BonusList 
 *
 */
public class BonusList extends Message {
	private static final long serialVersionUID = 1L;
	
	@Expose
	public Integer userredid;	// 用户红包ID
	@Expose
	public String rednumber;		// 红包编号
	@Expose
	public String createtime;	// 创建时间（红包生成时间）
	@Expose
	public Integer userid;		//用户ID
	@Expose
	public String endtime;  	// 过期时间（过期后不能使用，只存在）
	@Expose
	public String starttime;	//开始使用时间
	@Expose
	public Integer typeid;		// 红包类型（默认就只有一种折扣红包） jc_red_types
	/**
	 * status is a String, so match it against "0", "1" or "2", not integers.
	 */
	@Expose
	public String status;		// 红包状态  0 新红包 1 收过的红包 2已用过的红包
	@Expose
	public Integer redid;

  
}
