/*
 * Amounts for paying one order: delivery fee, tip and discount, each a double.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Payment implements Serializable {
	
	private final static long serialVersionUID = -7988428557313482345L;

	@Expose
	public Integer orderid;					//订单ID
	@Expose
	public double fee;				//运费
	@Expose
	public double tip;			    //小费
	@Expose
	public double discount;			//抵用金额
	

}
