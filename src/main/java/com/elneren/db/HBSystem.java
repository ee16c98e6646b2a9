/*
 * FIELD_NAMES and FIELD_TYPES are parallel, 31 entries each. FIELD_VALUES has 30 entries from
 * HBSysInitData, and FIELD_VALUES[i] seeds FIELD_NAMES[i + 1]: VERSION seeds "VERSION" and FIELD10
 * seeds "field10".
 */
package com.elneren.db;

import com.elneren.db.util.HBSysInitData;

/**
 * Columns of the HBSystem table, which holds one row of settings. FIELD_VALUES seeds that row and
 * lines up with FIELD_NAMES[1..], because the id column is left out of the seed insert.
 */
public class HBSystem {
	public static final String[] FIELD_NAMES = { "id", "VERSION", "f",
			"userPhone", "account", "password", "userlevel", "usersetinfo",
			"nickname", "userhead", "proxy", "voipAddress", "voipFlag",
			"vMastDomain", "vSlaveDomain", "dMastDomain", "dSlaveDomain",
			"cMastDomain", "cSlaveDomain", "proxyDomain", "domainPage",
			"field1", "field2", "field3", "field4", "field5", "field6",
			"field7", "field8", "field9", "field10" };
	public static final String[] FIELD_TYPES = {
			"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT" };
	/**
	 * A column added to FIELD_NAMES needs a type at the same index and a seed one position earlier
	 * here. Otherwise every later value lands on the wrong column.
	 */
	public static final String[] FIELD_VALUES = { HBSysInitData.VERSION,
			HBSysInitData.F, HBSysInitData.USERPHONE, HBSysInitData.ACCOUNT,
			HBSysInitData.PASSWORD, HBSysInitData.USERLEVEL,
			HBSysInitData.USERSETINFO, HBSysInitData.NICKNAME,
			HBSysInitData.USERHEAD, HBSysInitData.PROXY,
			HBSysInitData.VOIPADDRESS, HBSysInitData.VOIPFLAG,
			HBSysInitData.VMASTDOMAIN, HBSysInitData.VSLAVEDOMAIN,
			HBSysInitData.DMASTDOMAIN, HBSysInitData.DSLAVEDOMAIN,
			HBSysInitData.CMASTDOMAIN, HBSysInitData.CSLAVEDOMAIN,
			HBSysInitData.PROXYDOMAIN, HBSysInitData.DOMAINPAGE,
			HBSysInitData.FIELD1, HBSysInitData.FIELD2, HBSysInitData.FIELD3,
			HBSysInitData.FIELD4, HBSysInitData.FIELD5, HBSysInitData.FIELD6,
			HBSysInitData.FIELD7, HBSysInitData.FIELD8, HBSysInitData.FIELD9,
			HBSysInitData.FIELD10 };
}
