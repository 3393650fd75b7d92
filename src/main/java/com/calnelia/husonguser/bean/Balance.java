/*
 * Balance response: the amount as a double, plus the code and message that come with it.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @ClassName: Balance 余额
 * 
 */
public class Balance implements Serializable {

	private final static long serialVersionUID = 1L;

	@Expose
	public double balance;
	@Expose
	public Integer code;
	@Expose
	public String message;

}
