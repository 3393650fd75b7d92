/*
 * Order response with code and message, a typed orderInfoBean payload and datas as a plain string
 * array.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MessagesOrder<T> implements Serializable {
	private final static long serialVersionUID = 1L;
	@Expose
	public Integer code;

	@Expose
	public String message;

	@Expose
	public T orderInfoBean;
	@Expose
	public String[] datas;

}
