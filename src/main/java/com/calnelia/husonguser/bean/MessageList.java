/*
 * Like Message, but the typed payload field is named list and sits beside an ErrorInfo.
 */
package com.calnelia.husonguser.bean;

import java.io.Serializable;

/**
 * @ClassName: MessageList
 * 
 */
public class MessageList<T> implements Serializable {

	private final static long serialVersionUID = -7988428557313482345L;

	public T list;
	
	public ErrorInfo error;
}
