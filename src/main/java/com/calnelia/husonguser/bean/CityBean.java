/*
 * Splits cities into two CityList lists: the open ones and those not yet opened.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CityBean implements Serializable{
	private final static long serialVersionUID = 1L;
	@Expose
	public List<CityList> openList;	//已开放城市
	@Expose
	public List<CityList> waitList;	//未开发城市

}
