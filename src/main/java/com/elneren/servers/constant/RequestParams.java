package com.elneren.servers.constant;

import com.elneren.db.conf.HBSystemInfo;

/**
 * 请求参数名称
 *
 */
public class RequestParams {
	
	/** 参数开始符号 ? */
	public static final String PARAMS_START="?";
	
	/** 参数分割符 & */
	public static final String PARAMS_SPLIT="&";
	
	/** 请求的业务 */
	public static final String SI="si";
	
	/** 字等于号 */
	public final static String AMOUNT="=";
	
	
//	====================== 登陆注册请求参数 ======================	
	
	/**	系统命令编码 */	
	public static final String CD="cd";
	
	/**	手机号码 */
	public static final String PN="pn";
	
	/**	短信内容 */
	public static final String AP="ap";
	
	/**	终端类型 */
	public static final String CT="ct";
	
	/**	软件版本 */
	public static final String SOFT_VERSION=HBSystemInfo.getVersion();
	
	/**	软件版本附加信息 */
	public static final String FH="fh";// 1|11102.12.4.01
	
	/**	密码 */
	public static final String PA="pa";
	
	
//	====================== 系统请求参数 ======================	
		
	/**	http协议的方法 */
	public static final String IM="im";// notify/oneget/oneclick/ack/at
	
	
	
//	====================== 呼叫请求参数 ======================	
	
	/**	呼叫号码 */
	public static final String PC="pc";
	
	
//	====================== 短信请求参数 ======================
	
	/**	预留字段 */
	public static final String VI="vi";
	 
	/**	短信接受方号码，多个号码以逗号分隔 */
	public static final String PM="pm";
	
	/** 请求短信业务号码为0008时参数G和z参数 */
	/**	干扰符号 */
	public static final String G="g";
	
	/**	自动回复信息 */
	public static final String Z="z";

	/**	预留字段 */
	public static final String LW="lw";
	
	
//	====================== 业务类别号 ======================
	
	/**	呼叫业务类别 */
	public static final int CALL_SI=5;
	
	/**	账户信息查询业务类别 */
	public static final int ACCOUNT_SI=6;
	
	/**	系统业务类别 */
	public static final int SYSTEM_SI=7;
	
	/**	业务办理编码 */
	public static final int BUSINESS_SI=8;
	
	/**	社区业务类别 */
	public static final int COMMUNITY_SI=9;
	 
	/**	查询地址本业务 */
	public static final int ADDRESS_LIST_SI=10;
	 
	/**	查询菜单名称请求业务 */
	public static final int MENU_INFO_SI=11;
	 
	/**	查询菜单内容请求业务 */
	public static final int MENU_CONTENT_SI=12;
	 
	/**	天气预报请求业务 */
	public static final int WEATHER_SI=13;
	 
	/**	使用帮助请求业务 */
	public static final int HELP_SI=14;
	  
	/**	下载软件请求业务 */
	public static final int DOWNLOAD_SOFT_SI=15;
	 
	/**	自动登录请求业务 */
	public static final int LOGING_SI=16;
	 
	/**	更新软件请求业务 */
	public static final int UPDATE_SOFT_SI=20;	
	
	
//	====================== 网络出错编码 ======================
	 
	/**	no network */ 
	public static final int NO_NETWORK=-1;
	
	/**	网络连接超时 */
	public static final int CONNECT_TIMEOUT=-2;
	 
	/**	网络阅读数据超时 */
	public static final int READ_IO_TIMEOUT=-3;
	
	/**	错误的HttpMethod */
	public static final int INVALID_HTTPMETHOD=-4;
	
	/**	错误的HttpURL */
	public static final int INVALID_HTTPURL=-5;
	
	/**	正常 */
	public static final int OK=0;
}
