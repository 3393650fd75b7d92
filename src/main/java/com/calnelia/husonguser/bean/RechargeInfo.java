/*
 * One recharge option: paid amount, bonus amount, description, creator, status and a validity
 * window.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 充值列表
 * @ClassName: RechargeInfo 
 *
 */
public class RechargeInfo implements Serializable {
	@Expose
	private final static long serialVersionUID = 1L;
	@Expose
	public Integer listId;
	@Expose
	public String listCode;
	@Expose
	public String listDesc;					//描述
	@Expose
	public double giveAmount;				//赠送金额
	@Expose
	public double amount;					//支付金额
	/**
	 * Times here are longs, unlike the string timestamps in most other beans.
	 */
	@Expose
	public long createTime;					//充值时间
	@Expose
	public String createUser;					//充值人
	@Expose
	public long activeTimeBegin;			//有效期开始
	@Expose
	public long activeTimeEnd;				//有效期结束
	@Expose
	public Integer status;

	
}
