package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 雇主信息
 * @ClassName: Employer 
 *
 */
public class Employer implements Serializable{
	@Expose
	public Integer userid;			//雇主ID
	@Expose
	public String nickname;			//昵称
	@Expose
	public String telephone;		//手机号
	@Expose
	public String headerpath;		//头像
	@Expose
	public Integer sex;				//性别
	/**
	 * Primitive with an initial 0, so an absent stars key in the JSON leaves 0.
	 */
	@Expose
	public float stars = 0;				//评价星级
	@Expose
	public String createtime;		//创建时间
	@Expose
	public String updatetime;		//更新时间
	
	

}
