package com.elneren.servers.constant;

/**
 * 返回参数名称
 */
public class ResponseParams {
	
	/** 错误描述 */
	public final static String DESCRIPTION="description";

	/** 头信息的压缩标志 */
	public final static String CONTENT_ENCODING="Content-Encoding";
		
	/** 头信息的压缩方式 */
	public final static String GZIP = "gzip";

	/** 获取信息中的错误代表标志 */
	public static final String ERROR = "error";

	/** 获取信息中的签名标志 */
	public static final String SIGN = "sign";

	/** 获得信息中的昵称标志 */
	public static final String NICKNAME = "nickname";

	/** 获得信息中的时间标志 */
	public static final String SUT = "sut";

	/** 性别 */
	public static final String SEX = "sex";

	/** 用户的更新信息 */
	public static final String UPDATEINFO = "updateInfo";

	/** 用户的更新版本号 */
	public static final String UPDATEVERSION = "updateVersion";

	/** 用户更新的url */
	public static final String UPDATEURL = "updateUrl";

	/** 获取域组名 */
	public static final String DOMAINGROUP = "domainGroup";

	/** 获取域组大组标志 */
	public static final String DOMAINZBFLAG = "domainZBFlag";

	/** 无效域名 */
	public static final String INVALIDATEDOMAIN = "invalidateDomain";

	/** 可用域名 */
	public static final String UPDATEDOMAIN = "updateDomain";

	/** getAccount */
	public static final String ACCOUNT = "account";

	/** getPassword */
	public static final String PASW = "pwd";
	
	/** getPinfo */
	public static final String PINFO = "pinfo";
	
	/** getVoipAddress */
	public static final String VOIPADDRESS = "voipaddress";
	
	/** 滚动消息 */
	public static final String ROLLMSG = "rollMsg";
	
	/** 弹出消息 */
	public static final String POPMSG = "popMsg";

	/** recommentedAccount */
	public static final String CONNECTUSER = "recommentdedAccount";

	/** userLevel */
	public static final String USERLEVEL = "userLevel";
	
}
