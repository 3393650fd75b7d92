/*
 * Advert payload: a list of AdvertList entries plus the brokerCount sent alongside them.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class AdvertInfo implements Serializable {
	@Expose
	private final static long serialVersionUID = 1L;
	@Expose
	public List<AdvertList> adverts;//广告列表
	@Expose
	public Integer brokerCount;		//拼单人数
	
}
