/*
 * Parallel name and type arrays, 26 columns each, with everything but the auto-increment id as
 * TEXT. The date column comes last and is TEXT, so sorting by it compares strings, not numbers.
 */
package com.elneren.db;

/**
 * Columns of the HBUser table. HBUserUtil reads rows by position 0-19 and sorts by "date".
 */
public class HBUser {
	public static final String[] FIELD_NAMES = { "id", "userID", "phone",
			"nickName", "note", "name", "age", "sex", "country", "province",
			"sign", "avatar", "services", "level", "zodiac", "bloodType",
			"professional", "constellation", "birthday", "space", "field1",
			"field2", "field3", "field4", "field5", "date" };
	public static final String[] FIELD_TYPES = {
			"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };
}
