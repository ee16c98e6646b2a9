/*
 * Describes the schema that HBSQL's helper builds, as parallel arrays indexed by table position,
 * so entry i of each array belongs to table TB_NAMES[i].
 */
package com.elneren.db;

class HBDB {

	// Database info
	public static final String DB_NAME = "handbb.db";
	/**
	 * Increasing this makes the helper drop and recreate every table.
	 */
	public static final int DB_VERSION = 1;

	// Field info
	public static final String[] TB_NAMES = { "HBSystem",
			"HBUser", "HBSMS", "HBRecord" };
	public static final String[][] FIELD_NAMES = { HBSystem.FIELD_NAMES,
			HBUser.FIELD_NAMES, HBSMS.FIELD_NAMES, HBRecord.FIELD_NAMES };
	public static final String[][] FIELD_TYPES = { HBSystem.FIELD_TYPES,
			HBUser.FIELD_TYPES, HBSMS.FIELD_TYPES, HBRecord.FIELD_TYPES };
	// Only the system table gets initial rows
	public static final String[][] FIELD_VALUES = { HBSystem.FIELD_VALUES,
			null, null, null };
}
