/*
 * Static helpers: the current local time as a formatted date string, and phone numbers with dashes
 * removed.
 */
package com.elneren.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaxContactUtil {

	public static String getDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 kk:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 格式化电话号码
	 */
	public static String formatNumber(String num) {
		if (num.indexOf("-") != -1) {
			// replace removes every dash, so "010-12-34" gives "0101234".
			return num.replace("-", "");
		}
		return num;
	}
}
