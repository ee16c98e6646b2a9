/*
 * getFirstSpell walks the name once, passing each character through initial(). KEYS is indexed by
 * letter, with A at 0, and gives that letter's key. An empty name yields {"#", ""}.
 */
package com.elneren.app.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin keys of a contact name: [0] the initial letter "A".."Z" of its first character ("#" for
 * anything else), [1] one phone-keypad digit per character of the name.
 */
public class PinyinConv {
	private static final String KEYS = "22233344455566677778889999";

	public static String[] getFirstSpell(String name) {
		StringBuffer digits = new StringBuffer();
		String first = "#";
		for (int i = 0; i < name.length(); i++) {
			char c = initial(name.charAt(i));
			if (i == 0 && c >= 'A' && c <= 'Z') {
				first = String.valueOf(c);
			}
			if (c >= 'A' && c <= 'Z') {
				digits.append(KEYS.charAt(c - 'A'));
			} else if (c >= '0' && c <= '9') {
				digits.append(c);
			} else {
				// Anything not a letter or digit after initial() becomes '1'. For example, "张3"
				// gives first "Z" and digits "93", and "A b" gives digits "212".
				digits.append('1');
			}
		}
		return new String[] { first, digits.toString() };
	}

	/** The upper-case letter, the pinyin initial of a Chinese character, or the character itself. */
	private static char initial(char c) {
		if (c < 128) {
			return Character.toUpperCase(c);
		}
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			if (py != null && py.length > 0) {
				return Character.toUpperCase(py[0].charAt(0));
			}
		} catch (Exception e) {
		}
		return c;
	}
}
