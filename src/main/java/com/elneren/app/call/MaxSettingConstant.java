/*
 * Shared static call settings: callSetting holds the call type, which has three constant codes for
 * intelligent, callback and VOIP calling, and updateContactsTime holds the contacts-update time
 * flag.
 */
package com.elneren.app.call;

public class MaxSettingConstant {
	
	//用于设置启动通讯录更新判断的时间标志
	public static String updateContactsTime;
	//用于设置呼叫类型的标志
	public static int callSetting;
	//用于设置智能呼叫
	public static final int CALL_TYPE_INTELLIGENT = 0;
	//用于设置回拨可选项
	public static final int CALL_TYPE_CALLBACK = 1;
	//用于设置VOIP可选项
	public static final int CALL_TYPE_VOIP = 2;
}
