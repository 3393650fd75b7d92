/*
 * Employer detail payload pairing the Employer profile with the list of reviews about them.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class EmployerBean implements Serializable {
	
	@Expose
	public Employer user;//雇主信息

	@Expose
	public List<EmployerEvaluates> evaluates;//雇主评论
}
