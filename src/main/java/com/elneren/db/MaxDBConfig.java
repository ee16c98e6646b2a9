/*
 * Holds the names and create statements of the four tables MaxDBHelper builds, plus the column
 * constants MaxDAO uses in its ContentValues, queries and where clauses. Each table has an
 * autoincrement integer key, and the friend and chat tables point to their parent by a plain
 * integer column.
 */
package com.elneren.db;

public class MaxDBConfig {

	// 数据库名字
	public static final String DB_NAME = "max.db";

	// 数据库表
	public static final String USER_TABLE = "user_table";
	public static final String FIREND_TABLE = "firend_table";
	public static final String CHAT_TABLE = "chat_table";
	public static final String SETTING_TABLE = "setting_table";

	// user table columns
	public static final String U_ID = "u_id";
	/**
	 * Declared unique by uk_u_name in the user create statement, so two users can't share a name.
	 */
	public static final String U_NAME = "u_name";
	public static final String U_PASS = "u_pass";
	public static final String U_PORTRAIT = "u_portrait";
	public static final String U_SIGN = "u_sign";

	// firend table columns
	public static final String F_ID = "f_id";
	public static final String F_NAME = "f_name";
	public static final String F_SIGN = "f_sign";

	// chat table columns
	public static final String C_ID = "c_id";
	public static final String C_TIME = "c_time";
	public static final String C_TEXT = "c_text";
	/**
	 * Stored as an integer from MaxChatBeam.getIsMyChat.
	 */
	public static final String C_IS_MY_CHAT = "c_is_my_chat";

	// setting table columns
	public static final String S_ID = "s_id";
	/**
	 * MaxDAO also uses this value as the key when replacing the time, matching on the old one.
	 */
	public static final String UPDATE_CONTACTS_TIME = "update_contacts_time";
	/**
	 * Mirrored in memory by MaxSettingConstant.callSetting once querySettingTable has run.
	 */
	public static final String CALL_SETTING = "call_setting";

	// 关联表ID
	public static final String USER_ID = "user_id";
	/**
	 * Chat rows store the friend id from MaxChatBeam here as a plain integer, with no foreign key
	 * declared.
	 */
	public static final String FIREND_ID = "firend_id";

	// 数据库版本号
	public static final int VERSION = 5;

	// user table create sql
	public static final String USER_CREATE_TABLE_SQL = "create table "
			+ USER_TABLE
			+ "("
			+ U_ID
			+ " Integer primary key autoincrement,"
			+ U_NAME
			+ " varchar(50),"
			+ U_PASS
			+ " varchar(50),"
			+ U_PORTRAIT
			+ " varchar(50)," + U_SIGN + " varchar(50)," + "constraint uk_u_name unique("
			+ U_NAME + "))";

	// firend table create sql
	public static final String FIREND_CREATE_TABLE_SQL = "create table "
			+ FIREND_TABLE + "(" + F_ID + " Integer primary key autoincrement,"
			+ F_NAME + " varchar(50)," + F_SIGN + " varchar(50)," + USER_ID
			+ " Integer)";

	// chat table create sql
	public static final String CHAT_CREATE_TABLE_SQL = "create table "
			+ CHAT_TABLE + "(" + C_ID + " Integer primary key autoincrement,"
			+ C_TIME + " varchar(50)," + C_TEXT + " varchar(1024),"
			+ C_IS_MY_CHAT + " Integer," + FIREND_ID + " Integer)";

	// setting table create sql
	public static final String SETTING_CREATE_TABLE_SQL = "create table "
			+ SETTING_TABLE + "(" + S_ID + " Integer primary key autoincrement,"
			+ UPDATE_CONTACTS_TIME + " varchar(50)," + CALL_SETTING
			+ " Integer)";
}
