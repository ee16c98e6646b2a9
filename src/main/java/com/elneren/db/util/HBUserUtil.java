/*
 * Stores and reads user-profile rows in the HBUser table through one shared HBSQL helper. Inserts
 * write every profile column plus five blank spare fields. Updates write only the properties that
 * are non-null. Reads turn cursor rows into HBUserInfo objects by column position, newest date
 * first. Delete, update and filtered read each join parallel name and value arrays into an AND-ed
 * equality clause with ? placeholders, and return 0 or an empty list when the arrays are null or
 * differ in length.
 */
package com.elneren.db.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.elneren.db.HBSQL;
import com.elneren.db.HBUser;
import com.elneren.db.conf.HBUserInfo;

import java.util.ArrayList;
import java.util.List;

public class HBUserUtil {

	/**
	 * Created once when the class loads and shared by every static method, so all calls go through
	 * the same helper instance.
	 */
	private static HBSQL helper = new HBSQL();

	public static long saveUser(HBUserInfo value) {
		ContentValues cv = new ContentValues();
		cv.put("userID", value.userID());
		cv.put("phone", value.phone());
		cv.put("nickName", value.nickName());
		cv.put("note", value.note());
		cv.put("name", value.name());
		cv.put("age", value.age());
		cv.put("sex", value.sex());
		cv.put("country", value.country());
		cv.put("province", value.province());
		cv.put("sign", value.sign());
		cv.put("avatar", value.avatar());
		cv.put("services", value.services());
		cv.put("level", value.level());
		cv.put("zodiac", value.zodiac());
		cv.put("bloodType", value.bloodType());
		cv.put("professional", value.professional());
		cv.put("constellation", value.constellation());
		cv.put("birthday", value.birthday());
		cv.put("space", value.space());
		// The five spare columns are stored as empty strings on every insert, so they are never
		// left unset by this method.
		cv.put("field1", "");
		cv.put("field2", "");
		cv.put("field3", "");
		cv.put("field4", "");
		cv.put("field5", "");
		return helper.insert("HBUser", cv);
	}

	/**
	 * whereArgs holds column names and whereValues the matching values, paired by index; a null
	 * array or a length mismatch returns 0 without touching the table.
	 */
	public static int deleteUser(String[] whereArgs, String[] whereValues) {
		int num = 0;
		if (whereArgs == null || whereValues == null
				|| whereArgs.length != whereValues.length) {
			return num;
		}
		try {
			String whereClause = "";
			// The loop stops one short so the last name gets "=?" without a trailing "and"; for
			// example {"userID","phone"} becomes "userID=? and phone=?". With two empty arrays,
			// index -1 throws, the catch absorbs it, and 0 is returned.
			for (int i = 0; i < whereArgs.length - 1; i++) {
				whereClause += whereArgs[i];
				whereClause += "=? and ";
			}
			whereClause += whereArgs[whereArgs.length - 1];
			whereClause += "=?";

			// Only the column names are spliced into the SQL text, while the values are bound to
			// the ? placeholders in order.
			num = helper.delete("HBUser", whereClause, whereValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Builds the same AND-ed clause as deleteUser, then hands it to update, which changes only the
	 * non-null fields of value.
	 */
	public static int updateUser(HBUserInfo value, String[] whereArgs,
			String[] whereValues) {
		int num = 0;
		if (whereArgs == null || whereValues == null
				|| whereArgs.length != whereValues.length) {
			return num;
		}
		try {
			String whereClause = "";
			for (int i = 0; i < whereArgs.length - 1; i++) {
				whereClause += whereArgs[i];
				whereClause += "=? and ";
			}
			whereClause += whereArgs[whereArgs.length - 1];
			whereClause += "=?";
			num = update(value, whereClause, whereValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Any exception, including the one raised by two empty arrays, falls through to the empty list
	 * rather than propagating.
	 */
	public static List<HBUserInfo> getUser(String[] whereArgs,
			String[] whereValues) {
		List<HBUserInfo> values = new ArrayList<HBUserInfo>();
		if (whereArgs == null || whereValues == null
				|| whereArgs.length != whereValues.length) {
			return values;
		}
		try {
			String whereClause = "";
			for (int i = 0; i < whereArgs.length - 1; i++) {
				whereClause += whereArgs[i];
				whereClause += "=? and ";
			}
			whereClause += whereArgs[whereArgs.length - 1];
			// The final "=?" is appended here instead of inside the loop, unlike the other two
			// builders.
			Cursor cursor = select(whereClause + "=?", whereValues);
			return getUserInfo(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Passing null selection and args reads every row in the table.
	 */
	public static List<HBUserInfo> getUser() {
		Cursor c = select(null, null);
		return getUserInfo(c);
	}

	/**
	 * Fields are read by position, so indexes 0 to 19 must follow the order of HBUser.FIELD_NAMES
	 * used in select; index 0 is read as a long id. The cursor is closed once it is drained, so
	 * callers must not reuse it.
	 */
	private static List<HBUserInfo> getUserInfo(Cursor c) {
		List<HBUserInfo> values = new ArrayList<HBUserInfo>();
		while (c.moveToNext()) {
			HBUserInfo value = new HBUserInfo();
			value.id(c.getLong(0));
			value.userID(c.getString(1));
			value.phone(c.getString(2));
			value.nickName(c.getString(3));
			value.note(c.getString(4));
			value.name(c.getString(5));
			value.age(c.getString(6));
			value.sex(c.getString(7));
			value.country(c.getString(8));
			value.province(c.getString(9));
			value.sign(c.getString(10));
			value.avatar(c.getString(11));
			value.services(c.getString(12));
			value.level(c.getString(13));
			value.zodiac(c.getString(14));
			value.bloodType(c.getString(15));
			value.professional(c.getString(16));
			value.constellation(c.getString(17));
			value.birthday(c.getString(18));
			value.space(c.getString(19));
			values.add(value);
		}
		c.close();
		return values;
	}

	/**
	 * Rows are ordered by the date column, newest first, with no grouping or having clause.
	 */
	private static Cursor select(String selection, String[] selectionArgs) {
		return helper.select("HBUser", HBUser.FIELD_NAMES,
				selection, selectionArgs, null, null, "date desc");
	}

	/**
	 * A null property keeps the stored value, but an empty string does overwrite it; the row count
	 * comes straight from helper.update.
	 */
	private static int update(HBUserInfo value, String whereClause,
			String[] whereArgs) {

		ContentValues cv = new ContentValues();
		if (value.userID() != null) {
			cv.put("userID", value.userID());
		}
		if (value.phone() != null) {
			cv.put("phone", value.phone());
		}
		if (value.nickName() != null) {
			cv.put("nickName", value.nickName());
		}
		if (value.note() != null) {
			cv.put("note", value.note());
		}
		if (value.name() != null) {
			cv.put("name", value.name());
		}
		if (value.age() != null) {
			cv.put("age", value.age());
		}
		if (value.sex() != null) {
			cv.put("sex", value.sex());
		}
		if (value.country() != null) {
			cv.put("country", value.country());
		}
		if (value.province() != null) {
			cv.put("province", value.province());
		}
		if (value.sign() != null) {
			cv.put("sign", value.sign());
		}
		if (value.avatar() != null) {
			cv.put("avatar", value.avatar());
		}
		if (value.services() != null) {
			cv.put("services", value.services());
		}
		if (value.level() != null) {
			cv.put("level", value.level());
		}
		if (value.zodiac() != null) {
			cv.put("zodiac", value.zodiac());
		}
		if (value.bloodType() != null) {
			cv.put("bloodType", value.bloodType());
		}
		if (value.professional() != null) {
			cv.put("professional", value.professional());
		}
		if (value.constellation() != null) {
			cv.put("constellation", value.constellation());
		}
		if (value.birthday() != null) {
			cv.put("birthday", value.birthday());
		}
		if (value.space() != null) {
			cv.put("space", value.space());
		}
		return helper.update("HBUser", cv, whereClause, whereArgs);
	}
}
