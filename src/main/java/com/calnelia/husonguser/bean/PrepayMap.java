/*
 * Prepay parameters returned for a payment: app and merchant ids, nonce, prepay id, package,
 * partner id, signature, timestamp and trade type, all as strings.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PrepayMap implements Serializable {
	
	private final static long serialVersionUID = 1L;
	@Expose
	public String appid;

	@Expose
	public String mch_id;

	@Expose
	public String nonce_str;

	@Expose
	public String prepay_id;

	@Expose
	public String packages;

	@Expose
	public String partnerid;

	@Expose
	public String sign;

	@Expose
	public String timestamp;

	@Expose
	public String trade_type;

}
