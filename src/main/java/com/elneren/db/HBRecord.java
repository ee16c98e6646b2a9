/*
 * FIELD_NAMES and FIELD_TYPES are parallel, so entry i of each describes one column. Besides the
 * auto-increment id, only status is INTEGER; date and the rest are TEXT.
 */
package com.elneren.db;

/**
 * Columns of the HBRecord table (call records). HBRecordUtil reads rows by position 0-5.
 */
public class HBRecord {
	public static final String[] FIELD_NAMES = { "id", "name", "phone",
			"address", "date", "status", "field1", "field2", "field3",
			"field4", "field5" };
	public static final String[] FIELD_TYPES = {
			"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT",
			"TEXT", "INTEGER", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };
}
