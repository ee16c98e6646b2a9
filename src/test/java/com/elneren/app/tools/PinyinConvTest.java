/*
 * Checks PinyinConv.getFirstSpell, which returns a name's index letter and its keypad digits, one
 * digit per character.
 */
package com.elneren.app.tools;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PinyinConvTest {

	@Test
	public void chineseNameGivesPinyinInitialAndKeypadDigits() {
		assertArrayEquals(new String[] { "Z", "97" }, PinyinConv.getFirstSpell("张三"));
		// Each letter stands for itself and each Chinese character for its pinyin initial: l 5, i
		// 4, 王 9, t 8.
		assertArrayEquals(new String[] { "L", "5498" }, PinyinConv.getFirstSpell("li王t"));
	}

	@Test
	public void nameNotStartingWithALetterGoesUnderHash() {
		// A leading non-letter files the name under #. Here + and ! map to 1, and 0 stays 0.
		assertArrayEquals(new String[] { "#", "1091" }, PinyinConv.getFirstSpell("+0王!"));
	}
}
