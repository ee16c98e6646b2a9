/*
 * Wraps one SQLite database, built from the HBDB arrays, behind query, insert, update, delete and
 * raw SQL calls. Every call gets its connection from one helper, and opening a new file runs
 * onCreate, which creates each table and then seeds those that have initial values. Write methods
 * catch exceptions and return 0, -1 or false instead, while select lets errors reach the caller.
 */
package com.elneren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elneren.project.im.MaxApplication;

public class HBSQL {

	/**
	 * One helper per HBSQL instance, and each method fetches its connection from it.
	 */
	private HBSQLiteHelper helper = null;

	public HBSQL() {
		helper = new HBSQLiteHelper();
	}

	public Cursor select(String tableName, String[] fieldName,
			String conditionName, String[] conditionValue, String groupBy,
			String having, String orderBy) {
		// Unlike the write methods this has no try block, so a bad table or column name throws to
		// the caller.
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.query(tableName, fieldName, conditionName, conditionValue,
				groupBy, having, orderBy);
	}

	public int update(String tableName, ContentValues values,
			String conditionName, String[] conditionValue) {
		int nRet = 0;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The shared connection stays open: closing it here broke reads on other threads.
			nRet = db.update(tableName, values, conditionName, conditionValue);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception is reported as 0, the same value as an update that matched no rows.
			nRet = 0;
		}
		return nRet;
	}

	public long insert(String tableName, ContentValues values) {
		long nRet = -1;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			nRet = db.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 matches what SQLiteDatabase.insert itself returns when the row can't be inserted.
			nRet = -1;
		}
		return nRet;
	}

	public int delete(String tableName, String conditionName,
			String[] conditionValue) {
		int nRet = 0;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			nRet = db.delete(tableName, conditionName, conditionValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}

	public boolean execSQL(String sql) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean execSQL(String sql, Object[] values) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql, values);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			return db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if the query can't be started, so callers must check before using the
		// cursor.
		return null;
	}

	public void close() {
		helper.close();
	}

	private class HBSQLiteHelper extends SQLiteOpenHelper {

		public HBSQLiteHelper() {
			// Uses the application-wide context, so the helper can be built without one being
			// passed in.
			super(MaxApplication.getInstance(), HBDB.DB_NAME, null,
					HBDB.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String strSQL = "";
			for (int i = 0; i < HBDB.TB_NAMES.length; i++) {
				strSQL = "CREATE TABLE IF NOT EXISTS ";
				strSQL += HBDB.TB_NAMES[i];
				strSQL += " (";
				for (int j = 0; j < HBDB.FIELD_NAMES[i].length; j++) {
					strSQL += HBDB.FIELD_NAMES[i][j];
					strSQL += " " + HBDB.FIELD_TYPES[i][j] + ",";
				}
				// Drops the trailing comma, so fields {id, name} typed {INTEGER, TEXT} give CREATE
				// TABLE IF NOT EXISTS T (id INTEGER,name TEXT once the bracket is added.
				strSQL = strSQL.substring(0, strSQL.length() - 1);
				strSQL += ")";
				db.execSQL(strSQL);
			}
			for (int i = 0; i < HBDB.FIELD_VALUES.length; i++) {
				if (HBDB.FIELD_VALUES[i] == null)
					continue;
				// The first field is skipped in the initial insert
				strSQL = "INSERT INTO ";
				strSQL += HBDB.TB_NAMES[i];
				strSQL += " (";
				String placeholders = "";
				// Starts at the second field, so the seed values line up with fields 1..n-1.
				// Fields {id,a,b} give "INSERT INTO T (a,b) VALUES(?,?)". A table with only one
				// field would make placeholders empty, and the substring would throw.
				for (int j = 1; j < HBDB.FIELD_NAMES[i].length; j++) {
					strSQL += HBDB.FIELD_NAMES[i][j];
					strSQL += ",";
					placeholders += "?,";
				}
				strSQL = strSQL.substring(0, strSQL.length() - 1);
				placeholders = placeholders.substring(0, placeholders.length() - 1);
				strSQL += ") VALUES(";
				placeholders += ")";
				strSQL += placeholders;
				// The seed array is bound by position, so it needs exactly one value per field
				// after the first.
				db.execSQL(strSQL, HBDB.FIELD_VALUES[i]);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped before onCreate rebuilds and reseeds them, so stored rows do
			// not survive a version change.
			for (int i = 0; i < HBDB.TB_NAMES.length; i++) {
				String sql = "DROP TABLE IF EXISTS " + HBDB.TB_NAMES[i];
				db.execSQL(sql);
			}
			onCreate(db);
		}
	}
}
