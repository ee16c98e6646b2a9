/*
 * Reads and writes the user, friend, chat and setting tables described by MaxDBConfig, opening a
 * connection through MaxDBHelper in each call and closing it in finally. The setting row is also
 * mirrored into static fields of MaxSettingConstant: querySettingTable loads them and
 * addSettingData resets the call setting to 0. Errors are printed and swallowed, so inserts report
 * failure only through their -1 result.
 */
package com.elneren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneren.app.call.MaxSettingConstant;

public class MaxDAO {
	private Context context;
	/**
	 * Reassigned by each method and closed in its finally block.
	 */
	private SQLiteDatabase db;
	private MaxDBHelper helper;

	public MaxDAO(Context context) {
		this.context = context;
		// Names the file and, through the two-argument constructor, uses MaxDBConfig.VERSION.
		helper = new MaxDBHelper(context, MaxDBConfig.DB_NAME);
	}

	/**
	 * 添加用户
	 */
	public void addUserData(MaxUserBean mub) {
		ContentValues values = new ContentValues();
		values.put(MaxDBConfig.U_NAME, mub.getUserName());
		values.put(MaxDBConfig.U_PASS, mub.getUserPass());
		values.put(MaxDBConfig.U_PORTRAIT, mub.getUserPortrait());
		values.put(MaxDBConfig.U_SIGN, mub.getUserSign());
		// Stays -1 if the insert fails, and since u_name is declared unique, a repeated user name
		// also yields -1 here.
		long num = -1;
		try {
			db = helper.getWritableDatabase();
			num = db.insert(MaxDBConfig.USER_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		System.out.println(num);
	}

	/**
	 * 添加好友
	 */
	public void addFirendData(MaxFirendBean mfb) {
		ContentValues values = new ContentValues();
		values.put(MaxDBConfig.F_NAME, mfb.getFirendName());
		values.put(MaxDBConfig.F_SIGN, mfb.getFirendSign());
		// The owning user's id is stored as a plain value, and no constraint checks it against
		// user_table.
		values.put(MaxDBConfig.USER_ID, mfb.getUserId());
		long num = -1;
		try {
			db = helper.getWritableDatabase();
			num = db.insert(MaxDBConfig.FIREND_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		System.out.println(num);
	}

	/**
	 * 添加聊天记录
	 */
	public long addChatData(MaxChatBeam mcb) {
		ContentValues values = new ContentValues();
		values.put(MaxDBConfig.C_TIME, mcb.getChatTime());
		values.put(MaxDBConfig.C_TEXT, mcb.getChatText());
		values.put(MaxDBConfig.C_IS_MY_CHAT, mcb.getIsMyChat());
		values.put(MaxDBConfig.FIREND_ID, mcb.getFirendId());
		long num = -1;
		try {
			db = helper.getWritableDatabase();
			num = db.insert(MaxDBConfig.CHAT_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return num;
	}

	/**
	 * 添加设置项表数据
	 */
	public long addSettingData(String time) {
		ContentValues values = new ContentValues();
		values.put(MaxDBConfig.UPDATE_CONTACTS_TIME, time);
		// The new row and the in-memory constant both start at 0, so they agree without a reread.
		values.put(MaxDBConfig.CALL_SETTING, 0);
		MaxSettingConstant.callSetting = 0;
		long num = -1;
		try {
			db = helper.getWritableDatabase();
			num = db.insert(MaxDBConfig.SETTING_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return num;
	}

	/**
	 * 查询设置表数据
	 */
	public void querySettingTable() {
		String[] columns = { MaxDBConfig.UPDATE_CONTACTS_TIME,
				MaxDBConfig.CALL_SETTING };
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db.query(false, MaxDBConfig.SETTING_TABLE, columns,
					null, null, null, null, null, null);
			// Each row overwrites the constants, so the last row wins, and an empty table leaves
			// them untouched.
			while (cursor.moveToNext()) {
				MaxSettingConstant.updateContactsTime = cursor
						.getString(cursor
								.getColumnIndex(MaxDBConfig.UPDATE_CONTACTS_TIME));
				MaxSettingConstant.callSetting = cursor.getInt(cursor
						.getColumnIndex(MaxDBConfig.CALL_SETTING));
				System.out.println("Call--Setting====>"
						+ cursor.getInt(cursor
								.getColumnIndex(MaxDBConfig.CALL_SETTING)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 更新联系人更新时间
	 */
	public void setUpdateContactsTime(String time, String oldTime) {
		ContentValues values = new ContentValues();
		values.put(MaxDBConfig.UPDATE_CONTACTS_TIME, time);
		try {
			db = helper.getWritableDatabase();
			// Only rows whose stored time equals oldTime change, so a stale oldTime updates
			// nothing.
			db.update(MaxDBConfig.SETTING_TABLE, values,
					MaxDBConfig.UPDATE_CONTACTS_TIME + "=?",
					new String[] { oldTime });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 更新设置选项
	 */
	public void updateCallSetting(int callSetting) {
		ContentValues values = new ContentValues();
		values.put(MaxDBConfig.CALL_SETTING, callSetting);
		try {
			db = helper.getWritableDatabase();
			// No where clause, so every setting row is set, and MaxSettingConstant.callSetting is
			// not changed here.
			db.update(MaxDBConfig.SETTING_TABLE, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
