/*
 * Plain holder of two ints and five strings, all marked @Expose; it does not implement
 * Serializable.
 */
package com.calnelia.husonguser.bean;

import com.google.gson.annotations.Expose;

public class Test {
	
	@Expose
	public int num1;
	@Expose
	public int num2;
	@Expose
	public String text1;
	@Expose
	public String text2;
	@Expose
	public String text3;
	@Expose
	public String text4;
	@Expose
	public String text5;

}
