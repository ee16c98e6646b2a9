/*
 * Reads and writes single settings in the HBSystem table, with one getter and one setter per
 * column, all sharing one HBSQL helper. Getters go through system, which reads the named column
 * from the first row. Setters go through save, which writes that column on every row because it
 * passes no where clause. updataSystemTable resets the server and domain columns to the
 * HBSysInitData defaults. Setters report false when no row changed, so the table needs a row
 * before any of them can take effect.
 */
package com.elneren.db.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.elneren.db.HBSQL;
import com.elneren.db.HBSystem;

public class HBSystemUtil {

	private static HBSQL helper = new HBSQL();
	
	/**
	 * Returns the built-in constant rather than the stored column; version(String) writes the
	 * VERSION column, which this getter never reads back.
	 */
	public static String version(){
		return HBSysInitData.VERSION;
	}

	public static String f() {
		return system("f");
	}

	public static String userPhone() {
		return system("userPhone");
	}

	public static String account() {
		return system("account");
	}

	public static String password() {
		return system("password");
	}

	public static String userlevel() {
		return system("userlevel");
	}

	public static String usersetInfo() {
		return system("usersetinfo");
	}

	public static String nickname() {
		return system("nickname");
	}

	public static String userhead() {
		return system("userhead");
	}

	public static String proxy() {
		return system("proxy");
	}

	public static String voipAddress() {
		return system("voipAddress");
	}

	public static String voipFlag() {
		return system("voipFlag");
	}

	public static String vMastDomain() {
		return system("vMastDomain");
	}

	public static String vSlaveDomain() {
		return system("vSlaveDomain");
	}

	public static String dMastDomain() {
		return system("dMastDomain");
	}

	public static String dSlaveDomain() {
		return system("dSlaveDomain");
	}

	public static String cMastDomain() {
		return system("cMastDomain");
	}

	public static String cSlaveDomain() {
		return system("cSlaveDomain");
	}

	public static String proxyDomain() {
		return system("proxyDomain");
	}

	public static String domainPage() {
		return system("domainPage");
	}

	public static boolean version(String version) {
		return save("VERSION", version);
	}

	public static boolean f(String f) {
		return save("f", f);
	}

	public static boolean userPhone(String userPhone) {
		return save("userPhone", userPhone);
	}

	public static boolean account(String account) {
		return save("account", account);
	}

	public static boolean password(String password) {
		return save("password", password);
	}

	public static boolean userlevel(String userlevel) {
		return save("userlevel", userlevel);
	}

	public static boolean usersetInfo(String userinfo) {
		return save("usersetinfo", userinfo);
	}

	public static boolean nickname(String nickname) {
		return save("nickname", nickname);
	}

	public static boolean userhead(String userhead) {
		return save("userhead", userhead);
	}

	public static boolean proxy(String proxy) {
		return save("proxy", proxy);
	}

	public static boolean voipAddress(String voipAddress) {
		return save("voipAddress", voipAddress);
	}

	public static boolean voipFlag(String voipFlag) {
		return save("voipFlag", voipFlag);
	}

	public static boolean vMastDomain(String vMastDomain) {
		return save("vMastDomain", vMastDomain);
	}

	public static boolean vSlaveDomain(String vSlaveDomain) {
		return save("vSlaveDomain", vSlaveDomain);
	}

	public static boolean dMastDomain(String dMastDomain) {
		return save("dMastDomain", dMastDomain);
	}

	public static boolean dSlaveDomain(String dSlaveDomain) {
		return save("dSlaveDomain", dSlaveDomain);
	}

	public static boolean cMastDomain(String cMastDomain) {
		return save("cMastDomain", cMastDomain);
	}

	public static boolean cSlaveDomain(String cSlaveDomain) {
		return save("cSlaveDomain", cSlaveDomain);
	}

	public static boolean proxyDomain(String proxyDomain) {
		return save("proxyDomain", proxyDomain);
	}

	public static boolean domainPage(String domainPage) {
		return save("domainPage", domainPage);
	}

	/**
	 * Returns an empty string when the table has no rows. It also returns one when the column is
	 * not in the projection, because getColumnIndexOrThrow then throws and the catch keeps the
	 * default. Names must match the table columns exactly, e.g. usersetinfo in lower case.
	 */
	private static String system(String fieldName) {
		String value = "";
		try {
			Cursor select = helper.select("HBSystem", HBSystem.FIELD_NAMES , null, null, null, null, null);
			if (select.moveToFirst()) {
				value = select.getString(select.getColumnIndexOrThrow(fieldName));
			}
			select.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * With a null where clause every row is updated. The result is true only if at least one row
	 * changed, so an empty table gives false.
	 */
	private static boolean save(String fieldName,String fieldValue) {
		ContentValues cv = new ContentValues();
		cv.put(fieldName, fieldValue);
		return helper.update("HBSystem", cv, null, null) > 0;
		
	}
	
	/**
	 * Overwrites the version, f, server address, flag and all six main and backup domain columns,
	 * plus domainPage, in one update. User fields such as account and password, and proxyDomain,
	 * keep their values. Returns false when no row changed.
	 */
	public static boolean updataSystemTable() {
		ContentValues cv = new ContentValues();
		cv.put("VERSION", HBSysInitData.VERSION);
		cv.put("f", HBSysInitData.F);
		cv.put("voipAddress", HBSysInitData.VOIPADDRESS);
		cv.put("voipFlag", HBSysInitData.VOIPFLAG);
		cv.put("vMastDomain", HBSysInitData.VMASTDOMAIN);
		cv.put("vSlaveDomain", HBSysInitData.VSLAVEDOMAIN);
		cv.put("dMastDomain", HBSysInitData.DMASTDOMAIN);
		cv.put("dSlaveDomain", HBSysInitData.DSLAVEDOMAIN);
		cv.put("cMastDomain", HBSysInitData.CMASTDOMAIN);
		cv.put("cSlaveDomain", HBSysInitData.CSLAVEDOMAIN);
		cv.put("domainPage", HBSysInitData.DOMAINPAGE);
		return helper.update("HBSystem", cv, null, null) > 0;
	}
}
