/*
 * One advert entry: ids, two description texts, type, link, status, picture path and a validity
 * window given as start and end time strings.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AdvertList implements Serializable {
	
	@Expose
	private final static long serialVersionUID = 1L;
	@Expose
	public Integer	advertid;			
	@Expose
	public Integer	popid;			
	@Expose
	public String	descption;		
	@Expose
	public String	descption2;	
	@Expose
	public Integer	type;
	@Expose
	public String	url;	
	@Expose
	public Integer	status;		
	@Expose
	public String	createtime;	
	@Expose
	public String	updatetime;	
	@Expose
	public String	picpath;	
	@Expose
	public String	starttime;	
	@Expose
	public String	endtime;	


   
}
