/*
 * Integer codes that VoipProxy puts in Message.what for its Handler, plus a broadcast action
 * string. The call-event codes run from 0x1001 to 0x1008, and the login results take 0x1010 to
 * 0x1012.
 */
package com.elneren.voip;

public class SipConst {
	// SIP
	public static final int SIP_LOGIN_SUCCESS = 0x1010;
	public static final int SIP_MSG_SERVICE_READY = 0x1001;
	public static final String SIP_MSG_INTENT_FILTER = "com.elneren.pjsvc.indication";
	public static final int SIP_MSG_INCOMING_CALL = 0x1002;
	
	public static final int SIP_MSG_OUTGOING_CALL = 0x1003;
	
	public static final int SIP_MSG_TALKING = 0x1004;
	public static final int SIP_MSG_CALL_RELEASE = 0x1005;
	public static final int SIP_MSG_CANCEL_CALL = 0x1006;
	public static final int SIP_MSG_TIMER = 0x1007;
	public static final int SIP_MSG_MEDIA_STARTED = 0x1008;
	
	public static final int SIP_LOGIN_FAILED = 0x1011;
	
	public static final int SIP_LOGIN_EXCEPTION = 0x1012;
}
