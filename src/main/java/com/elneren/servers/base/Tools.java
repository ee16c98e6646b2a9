/*
 * Two string encoders: escape mirrors JavaScript escape(), and k xors the UTF-8 bytes of its input
 * with a repeating key and writes them as hex. Callers apply escape first, then k.
 */
package com.elneren.servers.base;

import java.io.UnsupportedEncodingException;

/**
 * The encoding of request parameters (ap, pc, pm): a value is sent as k(escape(value)), and the
 * backend undoes k and then escape.
 */
public class Tools {
	private static final String KEY = "elneren";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	private static final String PLAIN = "@*_+-./";

	/** JavaScript's escape(): letters, digits and @*_+-./ stay; other chars become %XX or %uXXXX. */
	public static String escape(String src) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Non-ASCII letters fail the c < 128 test and are escaped: 'é' (0xE9) becomes "%E9",
			// and a space becomes "%20".
			if ((c < 128 && Character.isLetterOrDigit(c)) || PLAIN.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
			} else {
				// Chars from 256 up become four hex digits, e.g. U+4E2D becomes "%u4E2D";
				// surrogate pairs are escaped one char at a time.
				sb.append("%u").append(HEX[c >> 12]).append(HEX[(c >> 8) & 15])
						.append(HEX[(c >> 4) & 15]).append(HEX[c & 15]);
			}
		}
		return sb.toString();
	}

	/** Each byte xor the key, as two hex digits, so the result is safe in a query and a form body. */
	public static String k(String src) {
		byte[] bytes;
		try {
			bytes = src.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = src.getBytes();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The key position cycles with the byte index; & 0xff clears the sign bits a negative
			// byte keeps through xor, so each byte gives exactly two digits and the output is
			// twice the byte count.
			int b = (bytes[i] ^ KEY.charAt(i % KEY.length())) & 0xff;
			sb.append(HEX[b >> 4]).append(HEX[b & 15]);
		}
		return sb.toString();
	}
}
