/*
 * Opens the database named by the caller and, when the file is new, creates the four tables from
 * MaxDBConfig's statements.
 */
package com.elneren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaxDBHelper extends SQLiteOpenHelper {

	public MaxDBHelper(Context context, String db_name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, db_name, cursorFactory, version);
	}

	/**
	 * Defaults to MaxDBConfig.VERSION with no cursor factory, and MaxDAO uses this form.
	 */
	public MaxDBHelper(Context context, String dbName) {
		this(context, dbName, MaxDBConfig.VERSION);
	}

	public MaxDBHelper(Context context, String dbName, int version) {
		this(context, dbName, null, version);
	}

	/**
	 * SQLiteOpenHelper calls this only when the file doesn't exist yet, so the plain create table
	 * statements run on an empty database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MaxDBConfig.USER_CREATE_TABLE_SQL);
		db.execSQL(MaxDBConfig.FIREND_CREATE_TABLE_SQL);
		db.execSQL(MaxDBConfig.CHAT_CREATE_TABLE_SQL);
		db.execSQL(MaxDBConfig.SETTING_CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
