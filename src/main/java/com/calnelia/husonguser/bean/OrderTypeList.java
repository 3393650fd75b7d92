/*
 * One order type: its numeric id and its display name.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderTypeList  implements Serializable {
	private final static long serialVersionUID = 1L;
	
	@Expose
	public Integer ordertypeid;	//ID
	@Expose
	public String typename;	//名称

}
