/*
 * Tests address-book jobs from the main screen's contacts tab, using the helpers imported from
 * Session. The setup opens the address-book list and waits until its three rows are drawn, and
 * tearDown ends the session after each test. The tests cover the list, search, letter bar and
 * calls, then each kind of detail screen, then inviting friends into a new message. Intents for
 * started activities are read with started and checked for the in-call screen with call.
 */
package com.elneren.app.call;

import static com.elneren.app.call.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

/** The address-book jobs from the contacts tab of the main screen, as seed account A. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
	private HBMainScreen main;
	private MaxContactApp tab;
	private ListView list;

	@Before
	public void openAddressBook() throws Exception {
		setUp();
		main = start();
		tab = tab(main);
		tab.findViewById(R.id.TabHostMessage).performClick();
		list = (ListView) tab.findViewById(R.id.AddreListView);
		// The rows load asynchronously; the tests work on list positions only after this order is
		// shown.
		Host.waitFor(() -> Host.screen(main).contains("| Wang Wu | 详情 | 小李 | 详情 | 张三 | 详情 |"));
	}

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Fails unless the intent targets HBInCallActivity, and returns it so its extras can be read.
	 */
	private static Intent call(Intent started) {
		assertEquals(HBInCallActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void j34ListSearchLetterBarCall() {
		// Waits until the second row's portrait is drawn from addre_contact_head_add_im.
		Host.waitFor(() -> shadowOf(list.getChildAt(1).findViewById(R.id.FriendItemPortrait).getBackground())
				.getCreatedFromResId() == R.drawable.addre_contact_head_add_im);
		EditText search = (EditText) tab.findViewById(R.id.MaxAddreSearch);
		// The search filters the list; emptying it brings back the full list.
		search.setText("李");
		Host.waitFor(() -> Host.screen(main).contains("| Z | 小李 | 详情 | 好友 |"));
		search.setText("");
		Host.waitFor(() -> Host.screen(main).contains("| Wang Wu | 详情 | 小李 |"));

		LinearLayout letters = (LinearLayout) tab.findViewById(R.id.MaxContactLetterList);
		// Child 26 is the letter bar's Z entry; one pixel below its top lands inside it.
		int z = letters.getChildAt(26).getTop() + 1;
		// Pressing shows the letter in the overlay and selects row 2; releasing clears the
		// overlay.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, z, 0));
		assertEquals("Z", ((TextView) tab.findViewById(R.id.MaxShowLetterText)).getText().toString());
		assertEquals(2, list.getSelectedItemPosition());
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, z, 0));
		assertEquals("", ((TextView) tab.findViewById(R.id.MaxShowLetterText)).getText().toString());

		// A row with a single number calls at once; the row at position 2 opens a number chooser,
		// and item 1 calls the second number.
		list.performItemClick(null, 1, 0);
		Intent c = call(started());
		assertEquals("13900000002|小李", c.getStringExtra("CALL_PHONE") + "|" + c.getStringExtra("CALL_NAME"));
		list.performItemClick(null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("13700000002", call(started()).getStringExtra("CALL_PHONE"));
	}

	/** The detail screen of the address-book row at this position. */
	private Activity detail(int position) {
		// Each row's right button opens its detail screen.
		list.getChildAt(position).findViewById(R.id.AddreRightButton).performClick();
		return Host.next();
	}

	private static String to(final Activity sms) {
		final EditText to = (EditText) sms.findViewById(R.id.com_message_toFriend);
		// The recipient field is filled asynchronously, so it is awaited before being read.
		Host.waitFor(() -> to.getText().length() > 0);
		return to.getText().toString();
	}

	@Test
	public void j35DetailCallSmsImChatInvite() {
		// Waits for the user's own online status line.
		Host.waitFor(() -> Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		Activity info = detail(1);
		assertTrue(Host.screen(info).endsWith("| 小李 | 13900000002 | 拨打 | 短信 | 10000002 | 聊天"));
		// The intent is kept so a fresh detail screen can be built once the chat has opened.
		Intent shown = info.getIntent();
		info.findViewById(R.id.ContactInfoCallButton).performClick();
		Intent c = call(started());
		assertEquals("13900000002|小李", c.getStringExtra("CALL_PHONE") + "|" + c.getStringExtra("CALL_NAME"));
		info.findViewById(R.id.ContactInfoImButton).performClick();
		Activity chat = Host.next();
		assertEquals(B + AT, chat.getIntent().getStringExtra("ChatId"));
		assertTrue(Host.screen(chat).contains("和10000002聊天中"));
		info = Robolectric.buildActivity(ContactInfoActivity.class, shown).setup().get();
		info.findViewById(R.id.ContactInfoSMSButton).performClick();
		Activity sms = Host.next();
		assertEquals("小李", to(sms));
		assertEquals("13900000002", sms.getIntent().getStringExtra("ADDRE_CALL_PHONE"));

		// A contact without an IM account shows an invite button instead, and it reacts to
		// ACTION_UP by opening an SMS with prepared text.
		info = detail(0);
		assertTrue(Host.screen(info).endsWith("| Wang Wu | 13800000003 | 拨打 | 短信 | 邀请使用"));
		touch(info.findViewById(R.id.AddreInfoBottomButton), MotionEvent.ACTION_UP);
		sms = Host.next();
		assertEquals("Wang Wu", to(sms));
		assertTrue(((EditText) sms.findViewById(R.id.com_message_content)).getText().toString().startsWith("我正在用蛙聊社区版"));
	}

	@Test
	public void j36InviteFriendsIntoNewMessage() {
		main.findViewById(R.id.MaxInviteFriend).performClick();
		Activity invite = Host.next();
		invite.findViewById(R.id.InviteFriendOk).performClick();
		// Confirming with nothing selected gives a toast and opens nothing.
		assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());
		ListView friends = (ListView) invite.findViewById(R.id.InviteFriendListView);
		MaxInviteFriendListAdapter rows = (MaxInviteFriendListAdapter) friends.getAdapter();
		// select all, and 张三's number chooser dismissed: the ticked rows are those with a number picked
		invite.findViewById(R.id.SelectAllCheckBox).performClick();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Only the two rows whose number is fixed are in msgContactMap, and isChecks matches its
		// keys.
		assertEquals(2, MaxInviteFriend.msgContactMap.size());
		for (int i = 0; i < rows.getCount(); i++)
			assertEquals(MaxInviteFriend.msgContactMap.containsKey(i), rows.isChecks[i]);
		// A second tap clears the selection; tapping every row but one then opens a chooser for
		// the contact with several numbers, where item 1 is picked.
		invite.findViewById(R.id.SelectAllCheckBox).performClick();
		for (int i = 0; i < rows.getCount(); i++)
			if (!rows.contacts.get(i).user_name.equals("小李"))
				friends.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		invite.findViewById(R.id.InviteFriendOk).performClick();
		Activity sms = Host.next();
		// The recipients are joined with commas, in row order.
		assertEquals("Wang Wu,张三", to(sms));
		invite.findViewById(R.id.InviteFriendReturnButton).performClick();
	}
}
