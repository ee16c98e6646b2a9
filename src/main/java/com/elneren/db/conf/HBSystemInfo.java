/*
 * Keeps app-wide account, version and server settings in static fields that act as an in-memory
 * cache in front of HBSystemUtil's stored values. Each lowercase get method treats an empty string
 * as not yet loaded: on that call it reads the stored value and keeps it. The matching setters
 * update the cache and then write the same value through HBSystemUtil, so a get after a set
 * returns it without a read. The VoIP and IM address and port pairs differ: they live only in
 * memory and never touch HBSystemUtil. All of this state is static and shared by every caller in
 * the process.
 */
package com.elneren.db.conf;

import com.elneren.db.util.HBSystemUtil;

public class HBSystemInfo {
	
	/**
	 * 设备型号
	 */
	public static String phone_model = "";
	/***
	 * 通行证ID
	 */
	public static String ID = "";
	/**
	 * 版本类型
	 */
	public static String version = "";
	/**
	 * Read through getF, which replaces a loaded value with one fixed string instead of using
	 * storage as is.
	 */
	public static String f = "";
	/**
	 * 手机号码
	 */
	public static String userPhone = "";
	/***
	 * 系統帳號
	 */
	public static String account = "";
	/***
	 * 用戶密碼
	 */
	public static String passWord = "";
	/**
	 * 用戶等級
	 */
	public static String userLevel = "";
	/***
	 * 用户设置信息
	 */
	public static String userSetInfo = "";
	/***
	 * 用戶暱稱
	 */
	public static String nickname = "";
	/***
	 * 用户头像
	 */
	public static String userhead = "";
	/**
	 * 代理模塊
	 */
	public static String proxy = "";
	
	/**
	 * 音視頻語音地址
	 */
	private static String voipAddress_ = "203.0.113.10";
	/**
	 * Unlike the fields above, these four start with built-in defaults and are never loaded from
	 * or saved to HBSystemUtil. A change made through the Set methods therefore lasts only while
	 * this class stays loaded.
	 */
	private static int voipPort_ = 8080;
	private static String imAddress_ = "@im.chat.example";
	private static int imPort_ = 8080;
	
	/**
	 * Server domains cached like the user fields: each stays empty until its getter first reads it
	 * from HBSystemUtil.
	 */
	public static String vMastDomain = "";
	public static String vSlaveDomain = "";
	public static String dMastDomain = "";
	public static String dSlaveDomain = "";
	public static String cMastDomain = "";
	public static String cSlaveDomain = "";
	public static String proxyDomain = "";
	public static String domainPage = "";
	public static String field1 = "";
	public static String field2 = "";
	public static String field3 = "";
	public static String field4 = "";
	public static String field5 = "";
	public static String field6 = "";
	public static String field7 = "";
	public static String field8 = "";
	public static String field9 = "";
	public static String field10 = "";
	
	
	
	/**
	 * An empty cache triggers a read from storage. If storage also yields an empty string, the
	 * field stays empty and the next call reads again.
	 */
	public static String getVersion() {
		if (version.equals(""))
			{
			version = HBSystemUtil.version();
			}
		return version;
	}
	/**
	 * The cache is written before storage, so getVersion returns the new value at once. Passing an
	 * empty string clears the cache and makes the next getVersion reload from storage.
	 */
	public static void setVersion(String version) {
		HBSystemInfo.version = version;
		
		HBSystemUtil.version(version);
	}
	
	
	public static String getF() {
		if (f.equals("")) {
			f = HBSystemUtil.f();
			// 存储的值不是固定值时，强制改回固定值
			if (f.equals("") ||!f.equals("602090000"))
				{
				// Any stored value other than the fixed string, an empty one included, is
				// overwritten in storage through setF and in the cache, so a first load always
				// ends with f equal to that string. A later setF with a different non-empty value
				// is returned unchanged, because this check only runs while the cache is empty.
				setF("602090000");
				f = "602090000";
				}
		}
		return f;
	}
	
	public static void setF(String f) {
		HBSystemInfo.f = f;
		
		HBSystemUtil.f(f);
	}
	
	public static String getUserPhone() {
		if (userPhone.equals(""))
			{
			userPhone = HBSystemUtil.userPhone();
			}
		
		return userPhone;
	}
	
	public static void setUserPhone(String userPhone) {
		HBSystemInfo.userPhone = userPhone;
		
		HBSystemUtil.userPhone(userPhone);
	}
	
	/***
	 * 系統帳號
	 */
	public static String getAccount() {
		// Unlike the other getters, this adopts the stored account only when
		// HBSystemUtil.account() is non-null, calling it once for the test and again for the
		// value. Otherwise the field keeps its empty value and later calls retry.
		if ("".equals(account)&&HBSystemUtil.account() != null)
			{
			account = HBSystemUtil.account();
			}
		
		return account;
	}
	
	public static void setAccount(String account) {
		HBSystemInfo.account = account;
		
		HBSystemUtil.account(account);
	}
	
	public static String getPassWord() {
		if (passWord.equals(""))
			{
			passWord = HBSystemUtil.password();
			}
		
		return passWord;
	}
	
	public static void setPassWord(String passWord) {
		HBSystemInfo.passWord = passWord;
		
		HBSystemUtil.password(passWord);
	}
	/***
	 * 用户等级
	 */
	public static String getUserLevel() {
		if(userLevel.equals("")){
			userLevel = HBSystemUtil.userlevel();
		}
		
		return userLevel;
	}
	
	public static void setUserLevel(String userLevel) {
		HBSystemInfo.userLevel = userLevel;
		
		HBSystemUtil.userlevel(userLevel);
	}
	
	/***
	 * 获取用户的设置记录
	 */
	public static String getUserSetInfo() {
		if(userSetInfo.equals("")){
			userSetInfo = HBSystemUtil.usersetInfo();
		}
		
		return userSetInfo;
	}

	public static void setUserSetInfo(String userSetInfo) {
		HBSystemInfo.userSetInfo = userSetInfo;
		
		HBSystemUtil.usersetInfo(userSetInfo);
	}
	/***
	 * 用户昵称
	 */
	public static String getNickname() {
		if (nickname.equals("")) {
			nickname = HBSystemUtil.nickname();
		}
		return nickname;
	}

	public static void setNickname(String nickname) {
		HBSystemInfo.nickname = nickname;
		
		HBSystemUtil.nickname(nickname);
	}
	
	public static String getUserhead() {
		if (userhead.equals(""))
			{
			userhead = HBSystemUtil.userhead();
			}
		return userhead;
	}
	
	public static void setUserhead(String userhead) {
		HBSystemInfo.userhead = userhead;
		
		HBSystemUtil.userhead(userhead);
	}
	
	public static String getProxy() {
		if(proxy.equals("")){
			proxy = HBSystemUtil.proxy();
		}
		return proxy;
	}
	
	public static void setProxy(String proxy) {
		HBSystemInfo.proxy = proxy;
		
		HBSystemUtil.proxy(proxy);
	}
	
///////////////////////////////////////////////
//VoIP服务器地址
//////////////////////////////////////////////
	public static String GetVoipAddress() { return voipAddress_; }
	/**
	 * Only replaces the in-memory address; GetVoipAddress returns it until another call here or a
	 * reload of the class.
	 */
	public static void SetVoipAddress(String ipAddress) { voipAddress_ = ipAddress; }
	
	public static int GetVoipPort() { return voipPort_; }
	public static void SetVoipPort(int port) { voipPort_ = port; }
	
	public static String GetImAddress() { return imAddress_; }
	public static void SetImAddress(String imAddress) { imAddress_ = imAddress; }
	
	public static int GetImPort() { return imPort_; }
	public static void SetImPort(int port) { imPort_ = port; }

	
	/***
	 * 音视频主 域名
	 */
	public static String getVmastdomain() {
		if (vMastDomain.equals(""))
			vMastDomain = HBSystemUtil.vMastDomain();
		return vMastDomain;
	}

	public static void setVmastdomain(String vMastDomain) {
		HBSystemInfo.vMastDomain = vMastDomain;
		
		HBSystemUtil.vMastDomain(vMastDomain);
	}
	/***
	 * 音视频备 域名
	 */
	public static String getVslavedomain() {
		if (vSlaveDomain.equals(""))
			vSlaveDomain = HBSystemUtil.vSlaveDomain();
		return vSlaveDomain;
	}

	public static void setVslavedomain(String vSlaveDomain) {
		HBSystemInfo.vSlaveDomain = vSlaveDomain;
		
		HBSystemUtil.vSlaveDomain(vSlaveDomain);
	}
	/***
	 * 一般主 域名
	 */
	public static String getDmastdomain() {
		if (dMastDomain.equals(""))
			dMastDomain = HBSystemUtil.dMastDomain();
		return dMastDomain;
	}

	public static void setDmastdomain(String dMastDomain) {
		HBSystemInfo.dMastDomain = dMastDomain;
		
		HBSystemUtil.dMastDomain(dMastDomain);
	}
	/***
	 * 一般备 域名
	 */
	public static String getDslavedomain() {
		if (dSlaveDomain.equals(""))
			dSlaveDomain = HBSystemUtil.dSlaveDomain();
		return dSlaveDomain;
	}

	public static void setDslavedomain(String dSlaveDomain) {
		HBSystemInfo.dSlaveDomain = dSlaveDomain;
		
		HBSystemUtil.dSlaveDomain(dSlaveDomain);
	}
	/***
	 * 主 代理域名
	 */
	public static String getCmastdomain() {
		if (cMastDomain.equals(""))
			cMastDomain = HBSystemUtil.cMastDomain();
		return cMastDomain;
	}

	public static void setCmastdomain(String cMastDomain) {
		HBSystemInfo.cMastDomain = cMastDomain;
		
		HBSystemUtil.cMastDomain(cMastDomain);
	}
	/***
	 * 备 代理域名
	 */
	public static String getCslavedomain() {
		if (cSlaveDomain.equals(""))
			cSlaveDomain = HBSystemUtil.cSlaveDomain();
		return cSlaveDomain;
	}

	public static void setCslavedomain(String cSlaveDomain) {
		HBSystemInfo.cSlaveDomain = cSlaveDomain;
		
		HBSystemUtil.cSlaveDomain(cSlaveDomain);
	}
	/***
	 * 代理云域名
	 */
	public static String getProxydomain() {
		if (proxyDomain.equals(""))
			proxyDomain = HBSystemUtil.proxyDomain();
		return proxyDomain;
	}

	public static void setProxydomain(String proxyDomain) {
		HBSystemInfo.proxyDomain = proxyDomain;
		
		HBSystemUtil.proxyDomain(proxyDomain);
	}
	/***
	 *  Domainpage
	 */
	public static String getDomainpage() {
		// Example: with domainPage empty and a page value in storage, the first call copies it
		// into domainPage, and later calls skip HBSystemUtil entirely.
		if (domainPage.equals(""))
			domainPage = HBSystemUtil.domainPage();
		return domainPage;
	}

	public static void setDomainpage(String domainPage) {
		HBSystemInfo.domainPage = domainPage;
		
		HBSystemUtil.domainPage(domainPage);
	}
}
