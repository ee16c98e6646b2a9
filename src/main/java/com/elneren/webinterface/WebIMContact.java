/*
 * Plain public-field holder for a web IM contact, whose gender defaults to MALE (0).
 */
package com.elneren.webinterface;

public class WebIMContact {
	public String imAccount_;
	public String nickName_;
	public int gender_ = MALE;
	public String phone_;
	
	public static final int MALE = 0;
	public static final int FEMALE = 1;
}
