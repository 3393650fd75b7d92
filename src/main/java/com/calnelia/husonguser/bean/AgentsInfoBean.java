/*
 * Broker detail payload: the broker's AgentsInfo profile plus the list of AgentsEvaluates reviews
 * about that broker.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 经纪人详情
 * @ClassName: AgentsInfoBean 
 *
 */
public class AgentsInfoBean implements Serializable {
	@Expose
	public List<AgentsEvaluates> evaluates;	//经纪人评论列表
	@Expose
	public AgentsInfo broker;				//经纪人信息

}
