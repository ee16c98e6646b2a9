/*
 * Turns a Base64 string into its raw bytes with Android's Base64 in DEFAULT mode.
 */
package com.elneren.app.tools;

import android.util.Base64;

/**
 * Base64 for the phone number in the auto-registration reply.
 */
public class HBBase64 {
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
