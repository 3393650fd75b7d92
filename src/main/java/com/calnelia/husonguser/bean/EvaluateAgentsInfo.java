/*
 * Broker card for rating: id, level, avatar, stars, phone and name.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class EvaluateAgentsInfo implements Serializable {
	
	@Expose
	public Integer brokerid;
	@Expose
	public Integer level;
	@Expose
	public String headerpath;
	/**
	 * Starts at 0, so it stays non-null when the JSON leaves it out; ordercount below works the
	 * same way.
	 */
	@Expose
	public Integer iscollection=0;
	@Expose
	public Integer ordercount=0;
	@Expose
	public double stars;
	@Expose
	public String telephone;
	@Expose
	public String username;
}
