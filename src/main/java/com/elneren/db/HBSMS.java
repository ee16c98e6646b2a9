/*
 * Parallel name and type arrays, 19 entries each at the same index. Every column except the
 * auto-increment id is TEXT, so date, read and type are stored as strings.
 */
package com.elneren.db;

/**
 * Columns of the HBSMS table. HBSMSUtil reads rows by position 0-13.
 */
public class HBSMS {
	public static final String[] FIELD_NAMES = { "id", "thread_id", "address",
			"person", "date", "protocol", "read", "status", "type",
			"reply_path_present", "subject", "body", "service_center",
			"msg_type", "field1", "field2", "field3", "field4", "field5" };
	public static final String[] FIELD_TYPES = {
			"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };
}
