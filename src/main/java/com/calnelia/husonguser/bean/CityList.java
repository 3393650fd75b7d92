/*
 * One city with its open-city id, open status, name and the index letter used for grouping.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CityList implements Serializable{
	private final static long serialVersionUID = 1L;
	
	@Expose
	public Integer opencityid;
	@Expose
	public Integer openstatus;
	@Expose
	public String  name;
	@Expose
	public String  letter;		//a b c d ...
}
