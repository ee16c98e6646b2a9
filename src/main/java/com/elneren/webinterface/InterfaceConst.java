/*
 * Result codes and command numbers for the web-interface requests. 0 means success, -101 and -102
 * are HTTP and XML failures set on the client side, and -1000 to -1005 come from the server's
 * error attribute.
 */
package com.elneren.webinterface;

public class InterfaceConst {
	
	//接口响应结果
	public static final int INTERFACE_RESULT_SUCC				= 	0;
	public static final int INTERFACE_RESULT_HTTP_FAILED		=	-101;
	public static final int INTERFACE_RESULT_XML_FAILED			= 	-102;
	public static final int INTERFACE_RESULT_UNKNOWN_FAILED		= 	-1000;
	public static final int INTERFACE_RESULT_WRONG_PASSWORD		= 	-1001;
	public static final int INTERFACE_RESULT_NOT_ENOUGH_MONEY	= 	-1002;
	public static final int INTERFACE_RESULT_WRONG_ACCOUNT		= 	-1003;
	public static final int INTERFACE_RESULT_NOT_RECHARGE		= 	-1004;
	public static final int INTERFACE_RESULT_ACCOUNT_EXPIRE		= 	-1005;
	//请求功能号定义
	public static final int CMD_QUERY_SERVER_INFORMATION        = 0x1000;
	public static final int CMD_QUERY_PROBABLY_KNOW_CONTACTS 	= 0x1001;
	public static final int CMD_DOWNLOAD_CONTACTS    			= 0x1003;
	public static final int CMD_DOWNLOAD_IM_CONTACTS    		= 0x1004;
	public static final int CMD_SMS_CHAT						= 0x1005;
	public static final int CMD_UPLOAD_CONTACTS                 = 0x1002;
	
}
