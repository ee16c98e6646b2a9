/*
 * Drives the app's SMS screens under Robolectric: the message list, compose with the contact
 * picker, conversations, popular-message templates, and e-mail from a contact row. sent puts
 * messages into the store and stored reads them back, while Backend records show what left the
 * app, one sms or chat entry per recipient written as account|recipient|text. Rows are found by
 * the text of their adapter data; reply waits for the answering dialog, and refused reads a toast.
 */
package com.elneren.app;

import static com.elneren.app.FillJobsTest.refused;
import static com.elneren.app.FillJobsTest.reply;
import static com.elneren.app.FillJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import com.elneren.app.call.ContactInfoActivity;
import com.elneren.app.main.HBSMSScreen;
import com.elneren.app.sms.HBCreateComMessageApp;
import com.elneren.app.sms.HBMessageDetailApp;
import com.elneren.app.sms.HBRainMessageListApp;
import com.elneren.app.sms.HBSendEmailApp;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBGetContactData;
import com.elneren.app.util.HBContact_Phone_Adapter;
import com.elneren.app.util.HBContact_email_Adapter;
import com.elneren.db.conf.HBSMSInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBSMSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.host.Host;

/** SMS jobs J18-J22 from the More popup's SMS screen (and a contact's e-mail row), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
	/**
	 * The activity shown inside the SMS screen; open sets it.
	 */
	private Activity list;

	@Before
	public void start() throws Exception {
		Host.setUp();
		Host.contacts.add("张三", "13900000002");
		Host.contacts.add("李四", "13900000003", "13800000004");
		Host.contacts.add("王五", "13900000005", "mailto:wangwu@mail.example");
		// The contact data is built here from the three contacts, one with two numbers and one
		// with an e-mail address, before any picker or contact lookup runs.
		new HBGetContactData(Host.app).initConatctAddress(new Handler());
		HBSystemInfo.setAccount("10000001");
		HBSystemInfo.setPassWord("111111");
	}

	private void open() {
		// The activity hosted by the SMS screen's LocalActivityManager is the message list.
		list = ((HBSMSScreen) Host.launch(HBSMSScreen.class, new Intent())).getLocalActivityManager().getCurrentActivity();
	}

	/** The position of the first row whose data holds text, or -1. */
	private static int row(ListView l, String text) {
		for (int i = 0; i < l.getCount(); i++) {
			// Matching uses the item's toString, so it finds text in the row's data rather than in
			// what the row draws.
			if (l.getAdapter().getItem(i).toString().contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row whose data holds text; returns the position. */
	private static int tap(ListView l, String text) {
		int i = row(l, text);
		assertTrue(text + " not listed", i >= 0);
		// The row view is built fresh from the adapter, and the position doubles as the item id.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		return i;
	}

	private static ListView dialogList() {
		// The contact picker and the number choice are both alert dialogs whose whole view is the
		// list.
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void sent(String phone, String person, String body) {
		// Messages given no date get one fixed date in the store's format, with three spaces
		// between date and time.
		sent(phone, person, body, "2024-05-01   10:00:00");
	}

	private static void sent(String phone, String person, String body, String date) {
		HBSMSInfo sms = new HBSMSInfo();
		sms.address(phone);
		sms.person(person);
		sms.body(body);
		// Type "2" is what a sent message carries, as the compose test finds on the copy the app
		// stores.
		sms.type("2");
		sms.date(date);
		HBSMSUtil.saveSMS(sms);
	}

	private static List<HBSMSInfo> stored(String phone) {
		// Selects the messages whose address column equals phone.
		return HBSMSUtil.getSMS(new String[] { "address" }, new String[] { phone });
	}

	@Test
	public void j18ListOpenDelete() {
		sent("13900000011", "小赵", "你好");
		sent("13900000012", "小钱", "明天见");
		open();
		ListView rows = (ListView) list.findViewById(R.id.msg_main_listview);
		// A tap opens the conversation, whose screen shows the name followed by the text.
		tap(rows, "小赵");
		Activity detail = Host.next();
		assertTrue(Host.screen(detail).matches(".*小赵 .*\\| 你好 .*"));
		// In edit mode a tap only selects, and the selected row shows its delete button. Pressing
		// it removes 小钱's message from the store and the list, while 小赵's message stays.
		list.findViewById(R.id.sms_edit).performClick();
		int pos = tap(rows, "小钱");
		View row = rows.getAdapter().getView(pos, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_list_okbtn).getVisibility());
		row.findViewById(R.id.msg_list_okbtn).performClick();
		assertTrue(stored("13900000012").isEmpty());
		assertEquals(-1, row(rows, "小钱"));
		assertEquals(1, stored("13900000011").size());
	}

	@Test
	public void j19ComposeToPickedNumbers() {
		open();
		list.findViewById(R.id.sms_new).performClick();
		Activity compose = Host.next();
		// Sending is refused without a recipient, and later without content.
		assertTrue(refused(compose, R.id.com_message_send).contains("收件人为空"));
		compose.findViewById(R.id.com_message_contact_btn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView contacts = dialogList();
		// 张三 has one number and is picked on tap. 李四 has two, so his tap opens a number list, and
		// 13800000004 is chosen there.
		tap(contacts, "张三");
		tap(contacts, "李四");
		tap(dialogList(), "13800000004");
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Host.screen(compose).contains("张三,李四"));
		assertTrue(refused(compose, R.id.com_message_send).contains("短信内容为空"));
		type(compose, R.id.com_message_content, "周末聚餐");
		assertTrue(reply(compose, R.id.com_message_send).contains("短信发送成功"));
		// One sms record goes out per picked number, with 李四's being the number chosen for him.
		assertTrue(Backend.records("sms").containsAll(List.of("10000001|13900000002|周末聚餐", "10000001|13800000004|周末聚餐")));
		HBSMSInfo saved = stored("13800000004").get(0);
		// The copy stored for the number keeps the contact's name as person and has type 2.
		assertEquals("李四 2 周末聚餐", saved.person() + " " + saved.type() + " " + saved.body());
		// Confirming the success dialog finishes compose, and the list then shows the new message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView rows = (ListView) list.findViewById(R.id.msg_main_listview);
		Host.waitFor(() -> compose.isFinishing() && row(rows, "周末聚餐") >= 0);
	}

	@Test
	public void j19PickerKeepsEachPick() {
		// A second number is added for 张三, and the contact data is rebuilt.
		Host.contacts.add("张三", "13900000009");
		new HBGetContactData(Host.app).initConatctAddress(new Handler());
		open();
		list.findViewById(R.id.sms_new).performClick();
		Activity compose = Host.next();
		compose.findViewById(R.id.com_message_contact_btn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView contacts = dialogList();
		tap(contacts, "李四");
		// the list redraws a row while the number dialog is open
		contacts.getAdapter().getView(row(contacts, "13900000002"), null, contacts);
		// The number is chosen after the redraw; the empty wait lets the looper deliver the pick
		// to the picker.
		tap(dialogList(), "13900000003");
		Host.waitFor(() -> true); // the picked number reaches the picker through the looper
		tap(contacts, "13900000002");
		// Tapping the same row twice takes the pick back, so 13900000009 gets nothing.
		tap(contacts, "13900000009");
		tap(contacts, "13900000009");
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Host.screen(compose).contains("李四,张三"));
		type(compose, R.id.com_message_content, "开会");
		assertTrue(reply(compose, R.id.com_message_send).contains("短信发送成功"));
		// Only the two kept picks get the message, in the order they were picked.
		assertEquals(List.of("10000001|13900000003|开会", "10000001|13900000002|开会"),
				Backend.records("sms").stream().filter(r -> r.endsWith("|开会")).toList());
	}

	@Test
	public void j19PickerFilterIgnoresCase() {
		String[] keys = { "head", "name", "phone", "letter", "letter" };
		ArrayList<HashMap<String, Object>> group = new ArrayList<>();
		for (String name : new String[] { "Zhang", "Li" }) {
			group.add(new HashMap<>(Map.of("head", "", "name", name, "phone", "", "letter", name.substring(0, 1))));
		}
		for (Filterable a : new Filterable[] { new HBContact_Phone_Adapter(Host.app, new Handler(), group, 0, keys, null),
				new HBContact_email_Adapter(Host.app, new Handler(), group, 0, keys, null) }) {
			// found starts at -1, so the wait ends only when the filter has reported its count.
			int[] found = { -1 };
			a.getFilter().filter("z", n -> found[0] = n);
			Host.waitFor(() -> found[0] >= 0);
			// A lowercase z matches Zhang but not Li, so both adapters report 1 row.
			assertEquals(1, found[0]);
		}
	}

	@Test
	public void j19ComposeToImAccount() {
		open();
		list.findViewById(R.id.sms_new).performClick();
		Activity compose = Host.next();
		// An 8-digit account number as recipient sends by chat: success shows as a toast, and the
		// record goes to chat, not sms.
		type(compose, R.id.com_message_toFriend, "10000002");
		type(compose, R.id.com_message_content, "在线吗");
		ShadowToast.reset();
		compose.findViewById(R.id.com_message_send).performClick();
		Host.waitFor(() -> "短信发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[10000001|10000002|在线吗]", Backend.records("chat").toString());
	}

	@Test
	public void j20ConversationReplyDeleteForward() {
		sent("13900000021", "小孙", "第一条");
		sent("13900000021", "小孙", "第二条");
		open();
		ListView rows = (ListView) list.findViewById(R.id.msg_main_listview);
		tap(rows, "小孙");
		Activity detail = Host.next();
		// An empty reply is refused. A typed reply goes to the conversation's number, and
		// confirming the dialog closes the conversation.
		assertTrue(refused(detail, R.id.detail_message_send).contains("请输入短信内容"));
		type(detail, R.id.detail_message_content, "第三条");
		assertTrue(reply(detail, R.id.detail_message_send).contains("短信发送成功"));
		assertTrue(Backend.records("sms").contains("10000001|13900000021|第三条"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> detail.isFinishing());

		tap(rows, "小孙");
		Activity conv = Host.next();
		// Reopening shows three stored messages: the two seeded ones and the reply.
		assertEquals(3, stored("13900000021").size());
		ListView msgs = (ListView) conv.findViewById(R.id.msg_detail_listview);
		// The right button starts edit mode; a tap then selects a message, and the delete entry
		// removes it from both store and list.
		conv.findViewById(R.id.right_noicon_but).performClick();
		tap(msgs, "第一条");
		conv.findViewById(R.id.del_layout).performClick();
		assertEquals(2, stored("13900000021").size());
		assertEquals(2, msgs.getCount());
		tap(msgs, "第二条");
		// Forward opens compose, filled with the sender's name and the selected text.
		conv.findViewById(R.id.forward_layout).performClick();
		Activity forward = Host.next();
		assertTrue(forward instanceof HBCreateComMessageApp);
		assertTrue(Host.screen(forward).contains("小孙 | 联系人 | 第二条"));
		// the recipient cleared and another number typed key by key: the SMS goes to that number
		EditText to = (EditText) forward.findViewById(R.id.com_message_toFriend);
		to.setText("");
		for (char c : "13522228888".toCharArray()) {
			to.append(String.valueOf(c));
			// One looper turn per key, so each change is handled as it is typed.
			Host.waitFor(() -> true);
		}
		assertTrue(reply(forward, R.id.com_message_send).contains("短信发送成功"));
		assertTrue(Backend.records("sms").contains("10000001|13522228888|第二条"));
	}

	@Test
	public void j20EmptyConversationEdits() {
		// A number with no messages is opened directly; edit mode must still show the menu.
		Activity conv = Host.launch(HBMessageDetailApp.class, new Intent().putExtra("phone", "13900000041").putExtra("name", "小周"));
		conv.findViewById(R.id.right_noicon_but).performClick();
		assertEquals(View.VISIBLE, conv.findViewById(R.id.sms_detail_menu_layout).getVisibility());
	}

	@Test
	public void j20DeleteOneOfTwoSameTexts() {
		// The same text goes to the same number on two dates. The tap selects the first match, and
		// delete removes only that one.
		sent("13900000042", "小吴", "好的", "2024-05-01   10:00:00");
		sent("13900000042", "小吴", "好的", "2024-05-02   10:00:00");
		Activity conv = Host.launch(HBMessageDetailApp.class, new Intent().putExtra("phone", "13900000042").putExtra("name", "小吴"));
		conv.findViewById(R.id.right_noicon_but).performClick();
		tap((ListView) conv.findViewById(R.id.msg_detail_listview), "好的");
		conv.findViewById(R.id.del_layout).performClick();
		assertEquals(1, stored("13900000042").size());
	}

	@Test
	public void j21PopularSms() {
		open();
		list.findViewById(R.id.sms_new).performClick();
		Activity compose = Host.next();
		type(compose, R.id.com_message_toFriend, "13900000031");
		// One looper turn lets the typed recipient be handled before the templates open.
		Host.waitFor(() -> true);
		compose.findViewById(R.id.rainmsg_btn).performClick();
		Activity templates = Host.next();
		assertTrue(templates instanceof HBRainMessageListApp);
		final Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap((ListView) templates.findViewById(R.id.rainsms_listview), "经典短信");
		// The wait ends only on a new dialog that has the title view of a template page.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.raim_list_title) != null);
		Dialog page = ShadowAlertDialog.getLatestAlertDialog();
		// The first page holds 5 texts; raim_but_last moves to a page with 2.
		assertEquals(5, ((ListView) page.findViewById(R.id.raim_dilog_listview)).getCount());
		page.findViewById(R.id.raim_but_last).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != page && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.raim_list_title) != null);
		Dialog page2 = ShadowAlertDialog.getLatestAlertDialog();
		ListView texts = (ListView) page2.findViewById(R.id.raim_dilog_listview);
		assertEquals(2, texts.getCount());
		tap(texts, "2.今天的你，比昨天更棒！");
		Activity rain = Host.next();
		// Choosing a text finishes both compose and the templates, and opens a new screen with the
		// recipient and the text without its leading number.
		assertTrue(compose.isFinishing() && templates.isFinishing());
		assertTrue(Host.screen(rain).contains("新建流行短信 | 13900000031 | 联系人 | 今天的你，比昨天更棒！"));
	}

	@Test
	public void j22EmailFromContactRow() {
		HBContactInfo wang = null;
		for (HBContactInfo c : HBContactManage.getHBContactInfo()) {
			// The last contact named 王五 is kept; if there is none, null is passed on.
			wang = c.user_name.equals("王五") ? c : wang;
		}
		Activity info = Host.launch(ContactInfoActivity.class, new Intent().putExtra("contact", wang));
		((View) info.findViewById(R.id.ContactInfoEmailText).getParent()).performClick();
		Activity mail = Host.next();
		assertTrue(mail instanceof HBSendEmailApp);
		// An empty subject and content is refused. Once both are filled, sending starts a chooser
		// around ACTION_SEND to the contact's address and finishes the screen.
		assertTrue(refused(mail, R.id.com_email_send).contains("主题和内容为空"));
		type(mail, R.id.email_theme, "周末");
		type(mail, R.id.email_content, "一起爬山");
		mail.findViewById(R.id.com_email_send).performClick();
		Intent chooser = shadowOf(Host.app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " wangwu@mail.example 周末 一起爬山",
				chooser.getAction() + " " + send.getAction() + " " + send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " "
						+ send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.isFinishing());
	}

	@Test
	public void j22EmailToShortOrDigitAddress() {
		// A one-letter name and an all-digit name before the @ both pass, and the screen finishes.
		for (String to : new String[] { "a@mail.example", "10001@qq.example" }) {
			Activity mail = Host.launch(HBSendEmailApp.class, new Intent().putExtra("email_address", to));
			type(mail, R.id.email_theme, "周末");
			type(mail, R.id.email_content, "一起爬山");
			mail.findViewById(R.id.com_email_send).performClick();
			assertTrue(to, mail.isFinishing());
		}
	}
}
