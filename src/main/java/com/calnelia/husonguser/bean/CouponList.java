/*
 * One coupon: its money value, description, status and red id, plus a validity window between
 * starttime and endtime kept as strings.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CouponList implements Serializable{
	
	private final static long serialVersionUID = 1L;
	
	@Expose
	public String endtime;
	@Expose
	public String createtime;
	@Expose
	public Integer redid;
	@Expose
	public double money;
	@Expose
	public String starttime;
	@Expose
	public String descption;
	@Expose
	public Integer status;
	
}
