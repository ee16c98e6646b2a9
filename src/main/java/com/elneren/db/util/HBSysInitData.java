/*
 * Default values for the settings kept in the HBSystem table. HBSystemUtil.updataSystemTable
 * writes VERSION, F, the server address and flag, the six main and backup domains, and DOMAINPAGE
 * into that table. HBSystemUtil.version() returns VERSION directly without reading the table.
 */
package com.elneren.db.util;

public class HBSysInitData {
	public static final String VERSION = "602090000";				//初始软件版本号
	public static final String F = "00005487";						//初始授权号
	/**
	 * The user fields from here down to PROXY are never written by updataSystemTable, so a reset
	 * leaves those columns as they were.
	 */
	public static final String USERPHONE = "";						//初始用户登录手机号
	public static final String ACCOUNT = "";						//初始用户登录帐号
	public static final String PASSWORD = "";						//初始用户登录密码
	public static final String USERLEVEL = "-1";					//初始用户等级
	public static final String USERSETINFO = "";					//初始用户设置参数
	public static final String NICKNAME = "";						//初始用户昵称
	public static final String USERHEAD = "";						//初始用户头像
	public static final String PROXY = "";							//初始用户是否使用代理 
	public static final String VOIPADDRESS = "203.0.113.10";		//初始服务器IP地址
	public static final String VOIPFLAG = "1";						//初始连接模式
	/**
	 * updataSystemTable does not write this one either, unlike the six domains below.
	 */
	public static final String PROXYDOMAIN = "http://10.0.0.172:80";//初始代理服务器
	
	public static final String VMASTDOMAIN = "http://vmast.service.example";//初始视频域名主
	public static final String VSLAVEDOMAIN = "http://vslave.service.example";//初始视频域名备
	
	public static final String DMASTDOMAIN = "http://dmast.service.example";//初始PC域名主
	public static final String DSLAVEDOMAIN = "http://dslave.service.example";//初始PC域名备
	
	public static final String CMASTDOMAIN = "http://cmast.service.example";//初始会议通话域名主
	public static final String CSLAVEDOMAIN = "http://cslave.service.example";//初始会议通话域名备
	
	/**
	 * A path with no host, stored in its own domainPage column.
	 */
	public static final String DOMAINPAGE = "/portal/android20.do";//初始域名页
	
	public static final String FIELD1 = "";
	public static final String FIELD2 = "";
	public static final String FIELD3 = "";
	public static final String FIELD4 = "";
	public static final String FIELD5 = "";
	public static final String FIELD6 = "";
	public static final String FIELD7 = "";
	public static final String FIELD8 = "";
	public static final String FIELD9 = "";
	public static final String FIELD10 = "";
}
