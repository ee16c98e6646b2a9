/*
 * Drives the dial pad tab of the main screen built by CallJobs, pressing keys and reading back
 * what the pad shows after each step. The helper shown joins the typed number with the names in
 * the match list, so each assertion checks both at once.
 */
package com.elneren.app.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** J24: the dial pad tab, keys by their tags, T9 match of the address book, delete, the empty-number toast. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	private static String shown(MaxVoipDialPanel pad) {
		ListView list = (ListView) pad.findViewById(R.id.DialListView);
		StringBuilder sb = new StringBuilder(((TextView) pad.findViewById(R.id.ShowNumberLable)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(" ").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ContactName)).getText());
		return sb.toString();
	}

	@Test
	public void keysMatchContactsByPinyinDigitsAndNumber() throws Exception {
		MaxVoipDialPanel pad = CallJobs.dialPad(CallJobs.mainScreen());
		((AudioManager) pad.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// With nothing typed, every address book entry is listed. The empty number label leaves a
		// leading space before the names.
		assertEquals(" Wang Wu 张三 李四", shown(pad));
		CallJobs.press(pad, "9");
		assertEquals(9, ShadowToneGenerator.getPlayedTones().get(0).type());
		// Key 9 matches by spelled initials: Wang Wu starts with W and 张三 with Z, both on key 9.
		// PinyinConvTest gives 张三 the digits 97, which is why only it survives the next key.
		assertEquals("9 Wang Wu 张三", shown(pad));
		CallJobs.press(pad, "7");
		assertEquals("97 张三", shown(pad));
		pad.findViewById(R.id.num_delete).performClick();
		assertEquals("9 Wang Wu 张三", shown(pad));
		// A long click clears the whole number, as the next press shows only 0000005.
		pad.findViewById(R.id.num_delete).performLongClick();
		CallJobs.press(pad, "0000005");
		// Digits that match no name still match a number: 李四 is listed because the run 0000005 is
		// inside its number.
		assertEquals("0000005 李四", shown(pad));

		ListView list = (ListView) pad.findViewById(R.id.DialListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Clicking the row copies the contact's full number into the pad.
		assertEquals("13800000005 李四", shown(pad));

		pad.findViewById(R.id.num_delete).performLongClick();
		pad.findViewById(R.id.begin_dial).performClick();
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
	}
}
