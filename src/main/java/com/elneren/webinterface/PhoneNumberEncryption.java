/*
 * Decodes an encoded phone-number string back into plain digits; null passes through unchanged.
 */
package com.elneren.webinterface;

/**
 * Friends' phone numbers come from the backend with each digit shifted by (3 + its position) and
 * the whole string reversed; Decrypt undoes that. Other characters are left as they are.
 */
public class PhoneNumberEncryption {
	public static String Decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(encrypted).reverse();
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c >= '0' && c <= '9') {
				// The shift uses the index after reversal, and the +10 keeps the result from going
				// negative: at index 0 a '5' becomes (5 - 3 + 10) % 10 = 2; at index 8 the shift
				// is 11 % 10 = 1, so a '0' becomes 9.
				sb.setCharAt(i, (char) ('0' + ((c - '0') - (3 + i) % 10 + 10) % 10));
			}
		}
		return sb.toString();
	}
}
