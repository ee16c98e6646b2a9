/*
 * Normalizes a phone number by removing one known prefix or, if none matches, all dashes; for
 * example "+8613812345678" becomes "13812345678".
 */
package com.elneren.app.tools;

public class HBCheckPhone {

	public static String checkPhone(String phone) {
		String check_phone = phone;
		// Only the first matching branch runs, and phone must not be null.
		if (phone.startsWith("+86")) {
			check_phone = phone.replace("+86", "");
		} else if (phone.startsWith("17951")) {
			check_phone = phone.replace("17951", "");
		}else if (phone.startsWith("12593")) {
			check_phone = phone.replace("12593", "");
		}else if (phone.startsWith("10193")) {
			check_phone = phone.replace("10193", "");
		}
		else if (phone.contains("-")) {
			check_phone = phone.replace("-", "");
		}
		return check_phone;
	}
}
