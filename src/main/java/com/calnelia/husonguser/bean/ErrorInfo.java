/*
 * Error body with error text, code and detail, all kept as strings.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

/**
 * @ClassName: ErrorInfo 返回的错误信息
 * 
 */
public class ErrorInfo {

	@Expose
	public String error;

	@Expose
	public String error_code;

	@Expose
	public String error_info;
}
