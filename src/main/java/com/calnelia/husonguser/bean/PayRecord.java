/*
 * Payment order record: ids, status, pay type and way, and amount, plus the notify URL and the
 * PrepayMap of prepay data.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PayRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public Integer payOrderId;

	@Expose
	public Integer redId;

	@Expose
	public Integer status;

	@Expose
	public Integer userId;

	@Expose
	public String payOrderNo;

	@Expose
	public Integer orderId;

	@Expose
	public Integer payType;

	@Expose
	public Integer payWay;

	@Expose
	public double amount;

	@Expose
	public String createTime;

	/**
	 * The snake_case names here and below match the JSON keys, since Gson uses the field name when
	 * no other name is given.
	 */
	@Expose
	public String notify_url;

	@Expose
	public PrepayMap prepay_map;
}
