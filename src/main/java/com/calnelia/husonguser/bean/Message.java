/*
 * Generic wrapper holding a typed payload object or an ErrorInfo.
 */
package com.calnelia.husonguser.bean;

import java.io.Serializable;

public class Message<T> implements Serializable {

	private final static long serialVersionUID = -7988428557313482345L;

	public T object;
	
	public ErrorInfo error;
}
