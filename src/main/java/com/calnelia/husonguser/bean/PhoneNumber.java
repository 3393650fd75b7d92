/*
 * Result holding a CODE string and an ErrorInfo; neither field carries @Expose.
 */
package com.calnelia.husonguser.bean;

import java.io.Serializable;

/**
 * @ClassName: PhoneNumber
 * @Description: 获取入驻电话
 * 
 */
public class PhoneNumber implements Serializable {

	private final static long serialVersionUID = -7988428557313482345L;

	public String CODE;
	
	public ErrorInfo error;
}
