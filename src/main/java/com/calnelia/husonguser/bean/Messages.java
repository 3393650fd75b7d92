/*
 * Generic response: code, message and a typed datas payload, all marked for Gson.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** 
* @ClassName: Messages 
*
*/
public class Messages<T>  implements Serializable{
	@Expose
	public T datas;
	@Expose
	public Integer code;
	@Expose
	public String message; 

}
