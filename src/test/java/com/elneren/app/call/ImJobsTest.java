/*
 * Exercises the IM features of the contacts tab against a live XMPP server, with the app logged in
 * as A and the other seed accounts driven from the test through Session. Each test first arranges
 * state on the server through far connections: vCards, roster entries and presences. It then
 * launches the app with start, waits on the rendered screen text, and checks what the far end sees
 * too. setUp before each test clears A's roster and end afterwards drops every connection, so
 * tests share no roster or session. Screen text is matched as cells joined by bars.
 */
package com.elneren.app.call;

import static com.elneren.app.call.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;
import com.elneren.project.im.IMService;

import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

/** The IM jobs from the contacts tab of the main screen, as seed account A with B and C far away. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
	@Before
	public void setUpPhone() throws Exception {
		setUp();
	}

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Climbs two levels from the name's TextView to its list row. It then reports which resource
	 * the row's portrait background was built from, which is how the presence animations are told
	 * apart.
	 */
	private static int head(TextView name) {
		return shadowOf(((View) name.getParent().getParent()).findViewById(R.id.FriendItemPortrait).getBackground()).getCreatedFromResId();
	}

	@Test
	public void j28RosterAfterLoginTimeOutAndReLogin() throws Exception {
		XMPPConnection b = far(B);
		VCard card = new VCard();
		card.setNickName("Bee");
		card.setField("sex", "girl");
		card.save(b);
		a.getRoster().createEntry(B + AT, null, new String[] { "同事" });
		// Changing A's password on the server makes the app's login with the stored 111111 fail,
		// which brings up the timeout text. The password is restored before the relogin.
		a.getAccountManager().changePassword("lost");
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("登录超时 | 重新登录"));
		a.getAccountManager().changePassword("111111");

		touch(main.findViewById(R.id.logolayout), MotionEvent.ACTION_UP);
		// Touching the logo opens the personal info screen and then an offline prompt, in that
		// order. Confirming the prompt logs in again.
		Activity info = Host.next();
		assertEquals(PersonalInfoActivity.class, info.getClass());
		Activity offLine = Host.next();
		offLine.findViewById(R.id.MaxDialogOk).performClick();
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | 同事 | Bee |"));
		b.sendPacket(new Presence(Presence.Type.available, "在忙[net:wifi]", 0, Presence.Mode.dnd));
		// The presence status 在忙[net:wifi] is split in two: the text before the bracket shows as
		// the status and the net tag as a separate connection cell. Mode dnd shows as busy.
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | 同事 | Bee | 在忙 | [WIFI-在线] |"));
		assertTrue(Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		// A successful relogin closes the personal info screen opened above.
		assertTrue(info.isFinishing());
		final TextView bee = text(main.getWindow().getDecorView(), "Bee");
		// Busy mode combined with the vCard sex girl selects the woman's busy head.
		Host.waitFor(() -> head(bee) == R.anim.head_busy_animation_woman);

		b.disconnect();
		// Dropping B's connection sends its unavailable presence, so the head turns to the offline
		// animation.
		Host.waitFor(() -> head(bee) == R.anim.head_offline_animation_woman);
		assertTrue(Host.screen(main), Host.screen(main).contains("| 同事 | Bee | 资料 |"));
	}

	@Test
	public void j28LoginBroadcastBeforeTheTabInitsThenTheServiceRestarts() throws Exception {
		final HBMainScreen main = start();
		// The login broadcast is sent right after launch, before the tab has set itself up.
		Host.app.sendBroadcast(new Intent("android.intent.action.IM_LOGIN"));
		Host.waitFor(() -> Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		// the tab binds the IM service; the service restarts, and the phone calls the connection again
		final ServiceConnection[] sc = new ServiceConnection[1];
		// Picks the app's own service connection by its enclosing class, MaxContactApp, since
		// other bindings may exist.
		Host.waitFor(() -> (sc[0] = shadowOf(Host.app).getBoundServiceConnections().stream()
				.filter(c -> c.getClass().getEnclosingClass() == MaxContactApp.class).findFirst().orElse(null)) != null);
		sc[0].onServiceDisconnected(new ComponentName(Host.app, IMService.class));
		// Reconnecting hands the same binder back. The idle time lets the tab react, and the test
		// passes if nothing throws.
		sc[0].onServiceConnected(new ComponentName(Host.app, IMService.class), IMService.mBind.asBinder());
		Host.idleFor(200);
	}

	/** A's roster holds these friends (no group) when the app starts. */
	private static void friends(String... users) throws Exception {
		// Entries are made without a name or a group, so they show under the default group 我的好友.
		for (String u : users)
			a.getRoster().createEntry(u + AT, null, null);
	}

	/** The bodies of the chat messages a far end receives. */
	private static BlockingQueue<String> inbox(XMPPConnection x) {
		final BlockingQueue<String> q = new LinkedBlockingQueue<String>();
		// The listener runs on the connection's own thread, so a blocking queue carries the bodies
		// to the test, which polls with a timeout.
		x.addPacketListener(p -> q.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
		return q;
	}

	private static View row(HBMainScreen main, String name) {
		// A friend's row is the grandparent of the TextView holding its name. If no view shows
		// that name, text returns null and this throws NullPointerException.
		return (View) text(main.getWindow().getDecorView(), name).getParent().getParent();
	}

	@Test
	public void j29ChatSendReceiveAndNotificationForAnotherChat() throws Exception {
		XMPPConnection b = far(B), c = far(C);
		VCard card = new VCard();
		card.setNickName("Bee");
		card.save(b);
		BlockingQueue<String> atB = inbox(b);
		friends(B);
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | Bee |"));
		touch(row(main, "Bee"), MotionEvent.ACTION_UP);
		final Activity chat = Host.next();
		assertTrue(Host.screen(chat).contains("和Bee聊天中"));
		// This first post, with the field still empty, must send nothing: the first body polled at
		// B is 你好, and atB is empty at the end.
		chat.findViewById(R.id.chatPost).performClick();
		((EditText) chat.findViewById(R.id.chatEditText)).setText("你好");
		chat.findViewById(R.id.chatPost).performClick();
		// Chat bodies travel as JSON, with the text under msgTxt.
		assertEquals("{\"msgTxt\":\"你好\"}", atB.poll(10, TimeUnit.SECONDS));
		assertTrue(Host.screen(chat).contains("| 你好 |"));

		b.getChatManager().createChat(A + AT, null).sendMessage("{\"msgTxt\":\"在的\"}");
		Host.waitFor(() -> Host.screen(chat).contains("| 在的 |"));
		c.getChatManager().createChat(A + AT, null).sendMessage("{\"msgTxt\":\"在吗\"}");
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message from a chat that is not open raises a notification instead of joining the open
		// chat. Its id is the hash of the sender's full JID and its ticker is the bare account.
		Host.waitFor(() -> shadowOf(nm).getNotification((C + AT).hashCode()) != null);
		assertEquals(C, shadowOf(nm).getNotification((C + AT).hashCode()).tickerText.toString());
		assertTrue(atB.isEmpty());
		assertFalse(Host.screen(chat).contains("在吗"));
	}

	@Test
	public void j30FriendInfoChatCallSms() throws Exception {
		XMPPConnection b = far(B);
		VCard card = new VCard();
		card.setNickName("Bee");
		card.save(b);
		friends(B);
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | Bee |"));
		b.sendPacket(new Presence(Presence.Type.available, "hi[net:gprs]", 0, Presence.Mode.available));
		// The presence status hi[net:gprs] shows as hi plus a GPRS online cell.
		Host.waitFor(() -> Host.screen(main).contains("| Bee | hi | [GPRS-在线] |"));
		row(main, "Bee").findViewById(R.id.MaxImRightButton).performClick();
		Activity info = Host.next();
		assertTrue(Host.screen(info).contains("| Bee | 10000002 | hi |"));
		// The intent is kept so the info screen can be built again after its chat button has moved
		// on to the chat.
		Intent shown = info.getIntent();
		info.findViewById(R.id.ImInfoOnClickChat).performClick();
		assertTrue(Host.screen(Host.next()).contains("和Bee聊天中"));

		info = Robolectric.buildActivity(ImInfoActivity.class, shown).setup().get();
		info.findViewById(R.id.ImInfoCall).performClick();
		// started reads the call intent without building the call screen, which would place the
		// call. The extras carry B's account and the vCard nickname.
		Intent call = started();
		assertEquals(HBInCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(B, call.getStringExtra("CALL_PHONE"));
		assertEquals("Bee", call.getStringExtra("CALL_NAME"));

		info.findViewById(R.id.ImInfoSMS).performClick();
		final Activity sms = Host.next();
		// The recipient field is filled after the screen opens, so the test waits for the
		// nickname.
		Host.waitFor(() -> "Bee".equals(((EditText) sms.findViewById(R.id.com_message_toFriend)).getText().toString()));
		assertEquals(B, sms.getIntent().getStringExtra("IM_PHONE"));
	}

	private static Activity personalInfo(HBMainScreen main) {
		touch(main.findViewById(R.id.logolayout), MotionEvent.ACTION_UP);
		final Activity info = Host.next();
		// The status spinner gets its adapter only once the screen has loaded, and callers set its
		// selection, so the helper waits for it.
		Host.waitFor(() -> ((Spinner) info.findViewById(R.id.PersonalInfoSpinner)).getAdapter() != null);
		return info;
	}

	@Test
	public void j31OwnStatusAndVCardThenOffline() throws Exception {
		XMPPConnection b = far(B);
		// B puts A on its roster so that B receives the presence updates of A checked below.
		b.getRoster().createEntry(A + AT, null, null);
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		Activity info = personalInfo(main);
		((EditText) info.findViewById(R.id.personalSignatureEditText)).setText("开会中");
		info.findViewById(R.id.girl).performClick();
		((EditText) info.findViewById(R.id.personalCity)).setText("北京");
		info.findViewById(R.id.personalBirthdate).performClick();
		AlertDialog date = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) ((FrameLayout) date.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(1990, 4, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Button birth = (Button) info.findViewById(R.id.personalBirthdate);
		Host.waitFor(() -> birth.getText().length() > 0);
		((Spinner) info.findViewById(R.id.PersonalInfoSpinner)).setSelection(2);
		info.findViewById(R.id.PersonalInfoCommitButton).performClick();

		assertTrue(info.isFinishing());
		assertTrue(Host.screen(main).contains("| 10000001 | [请勿打扰] |"));
		assertEquals(R.anim.head_busy_animation_woman, shadowOf(HBMainScreen.mainTiltbarHeadView.getBackground()).getCreatedFromResId());
		// The signature becomes the presence status, with the net tag appended.
		Host.waitFor(() -> "开会中[net:wifi]".equals(b.getRoster().getPresence(A + AT).getStatus()));
		assertEquals(Presence.Mode.dnd, b.getRoster().getPresence(A + AT).getMode());
		VCard card = new VCard();
		card.load(b, A + AT);
		// The vCard age is the current year minus the birth year, so the expected string is
		// computed the same way.
		assertEquals("开会中|girl|1990年5月3日|北京|" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), card.getField("signature") + "|"
				+ card.getField("sex") + "|" + card.getField("birthdate") + "|" + card.getField("city") + "|" + card.getField("age"));

		info = personalInfo(main);
		// Reopening the screen reloads the saved signature, city and birthdate.
		assertEquals("开会中|北京|1990年5月3日", ((EditText) info.findViewById(R.id.personalSignatureEditText)).getText() + "|"
				+ ((EditText) info.findViewById(R.id.personalCity)).getText() + "|" + ((Button) info.findViewById(R.id.personalBirthdate)).getText());
		((Spinner) info.findViewById(R.id.PersonalInfoSpinner)).setSelection(3);
		info.findViewById(R.id.PersonalInfoCommitButton).performClick();
		Host.waitFor(() -> Host.screen(main).contains("| 10000001 | [离线] |"));
		// offline once more, then the tab ends: the phone refuses to unbind what is no longer bound
		shadowOf(Host.app).setUnbindServiceShouldThrowIllegalArgument(true);
		info = personalInfo(main);
		((Spinner) info.findViewById(R.id.PersonalInfoSpinner)).setSelection(3);
		info.findViewById(R.id.PersonalInfoCommitButton).performClick();
		Host.idleFor(100);
		// Destroying the contact child activity runs after the second offline while unbinding is
		// set to throw. The test passes only if ending the tab survives that refused unbind.
		main.getLocalActivityManager().destroyActivity("contact", true);
	}

	/** Long-presses a friend's row and picks 备注名 (0) or 删除 (1); the dialog that opens. */
	private static AlertDialog longPress(HBMainScreen main, String name, int item) {
		// The long press opens a list dialog. Clicking an item replaces it with the alias or
		// delete dialog, which is the one returned.
		row(main, name).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void j32AddAliasAndDeleteFriend() throws Exception {
		XMPPConnection c = far(C);
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		main.findViewById(R.id.MaxImAddFriend).performClick();
		Activity add = Host.next();
		EditText account = (EditText) add.findViewById(R.id.AddContactAccount);
		// Each typed account is paired with the toast it must give. The first two are refused;
		// only the last, C's account, sends a request and closes the screen.
		String[] typed = { "1000000", "1000000x", C };
		String[] told = { "账号格式不正确", "好友账号不正确", "已发送添加好友请求" };
		((EditText) add.findViewById(R.id.AddContactAlias)).setText("小张");
		for (int i = 0; i < typed.length; i++) {
			account.setText(typed[i]);
			add.findViewById(R.id.AddContactOk).performClick();
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(add.isFinishing());
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | 小张 |"));

		AlertDialog alias = longPress(main, "小张", 0);
		((EditText) ((FrameLayout) alias.findViewById(android.R.id.custom)).getChildAt(0)).setText("老张");
		alias.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | 老张 |"));
		assertEquals("备注名修改成功!", ShadowToast.getTextOfLatestToast());
		// Renaming must not add a group: the tab still holds only 我的好友.
		assertEquals("[我的好友]", tab(main).getmListGroup().toString());
		// The alias is also written to A's roster on the server.
		Host.waitFor(() -> "老张".equals(a.getRoster().getEntry(C + AT).getName()));
		// the list is rebuilt on the friend's presence change and keeps the alias
		c.sendPacket(new Presence(Presence.Type.available, "hi[net:wifi]", 0, Presence.Mode.available));
		Host.waitFor(() -> Host.screen(main).contains("| 老张 | hi |"));

		longPress(main, "老张", 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> "删除好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Host.screen(main).contains("老张"));
		Host.waitFor(() -> a.getRoster().getEntry(C + AT) == null);
	}

	@Test
	public void j32FriendInTwoGroupsDeletedElsewhereLeavesNeitherGroup() throws Exception {
		// C is put in two groups at once under the alias 老张, so its row appears in both.
		a.getRoster().createEntry(C + AT, "老张", new String[] { "同事", "朋友" });
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("| 朋友 | 老张 |"));
		// The entry is removed on the server side, not through the app, and this must still clear
		// the row from both groups.
		a.getRoster().removeEntry(a.getRoster().getEntry(C + AT));
		Host.waitFor(() -> !Host.screen(main).contains("老张"));
	}

	@Test
	public void j33SuggestionCallChatAdd() throws Exception {
		far(B); // takes the chat message sent below
		final HBMainScreen main = start();
		Host.waitFor(() -> Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		MaxContactApp tab = tab(main);
		tab.findViewById(R.id.TabHostMayknow).performClick();
		// The suggestion row shows the name 小李 and refers to B's account.
		Host.waitFor(() -> Host.screen(main).contains("| 小李 | 蛙号(10000002)有你的联系方式 |"));
		((ListView) tab.findViewById(R.id.MaxMayknowListView)).performItemClick(null, 0, 0);
		Activity info = Host.next();
		assertTrue(Host.screen(info).contains("| 小李 | 10000002 |"));
		Intent shown = info.getIntent();
		info.findViewById(R.id.KnowCall).performClick();
		assertEquals(B, started().getStringExtra("CALL_PHONE"));
		info.findViewById(R.id.KnowChat).performClick();
		Activity chat = Host.next();
		// With no nickname saved for B, the chat title uses its account number.
		assertTrue(Host.screen(chat).contains("和10000002聊天中"));
		// a message sent, then the chat closed: it leaves the chat list, the last one, so the window closes
		((EditText) chat.findViewById(R.id.chatEditText)).setText("在吗");
		chat.findViewById(R.id.chatPost).performClick();
		chat.findViewById(R.id.ImChatFrameClose).performClick();
		assertTrue(chat.isFinishing());

		String[] told = { "已发送添加好友请求", "该好友已在好友列表中" };
		for (String t : told) {
			// Each attempt builds a fresh info screen from the kept intent. The first sends the
			// request; the second finds B already a friend.
			info = Robolectric.buildActivity(MayknowInfoActivity.class, shown).setup().get();
			info.findViewById(R.id.KnowAddFriend).performClick();
			assertEquals(t, ShadowToast.getTextOfLatestToast());
		}
		tab.findViewById(R.id.TabHostIm).performClick();
		// Back on the IM tab, the added friend shows under the default group.
		Host.waitFor(() -> Host.screen(main).contains("| 我的好友 | 小李 |"));
	}
}
