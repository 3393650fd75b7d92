/*
 * One review row: id, reviewer nickname, text, creation time and a point score as a double.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 评论列表
 * 
 *
 */
public class EvaluationList implements Serializable{
	@Expose
	public Integer evaluateid;
	@Expose
	public String nickname;
	@Expose
	public String content;
	@Expose
	public String createtime;
	@Expose
	public double point;

}
