/*
 * Drives the top-up tab of the main screen under Robolectric. Each test taps list rows, fills
 * fields and clicks submit, then reads the answering dialog or toast and checks the balances or
 * records that Backend kept. The helpers row, type, form, reply and refused are static so that
 * other job tests can reuse them. Every test starts from a fresh host, with account 10000001
 * logged in and the tab's activity held in tab.
 */
package com.elneren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elneren.app.fill.HBHandFillApp;
import com.elneren.app.fill.HBHandOtherFillApp;
import com.elneren.app.fill.HBOtherFillApp;
import com.elneren.app.fill.HBSendCardServiceApp;
import com.elneren.app.fill.HBSendTransMessageApp;
import com.elneren.app.fill.HBTransAccApp;
import com.elneren.app.fill.HBTransAcckInfoApp;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.tools.HBShowTipsApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.response.bean.ComponentInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.host.Host;

/** Top-up jobs J13-J17 from the main shell's top-up tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FillJobsTest {
	/**
	 * The activity shown inside the main screen's top-up tab; every test navigates from its list.
	 */
	private Activity tab;

	@Before
	public void start() throws Exception {
		Host.setUp();
		// The account and password are set before the launch so the screens opened later find them
		// in HBSystemInfo.
		HBSystemInfo.setAccount("10000001");
		HBSystemInfo.setPassWord("111111");
		// The "fill" extra selects the top-up tab, and the activity currently hosted by the main
		// screen's LocalActivityManager is that tab's content.
		tab = ((HBMainScreen) Host.launch(HBMainScreen.class, new Intent().putExtra("key", "fill")))
				.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps row pos of a list and builds the screen it opens. */
	static Activity row(Activity a, int list, int pos) {
		ListView l = (ListView) a.findViewById(list);
		// The row view is built straight from the adapter, and the position doubles as the item
		// id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return Host.next();
	}

	static void touch(Activity a, int id) {
		View v = a.findViewById(id);
		// A down and then an up at the same point make a full press, which reaches views that
		// react to touch events rather than to performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the texts into the form fields the screen built in the container, in order. */
	static void form(Activity a, int container, String... texts) {
		List<EditText> fields = new ArrayList<EditText>();
		edits(a.findViewById(container), fields);
		// The count is checked first, so a form that gains or loses a field fails here instead of
		// putting text into the wrong box.
		assertEquals(texts.length, fields.size());
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
	}

	/**
	 * Walks the tree depth-first with children in index order, so the fields come out in layout
	 * order; views that are neither EditText nor ViewGroup are skipped.
	 */
	private static void edits(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				edits(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Clicks view id and waits for the reply dialog; returns its message. */
	static String reply(Activity a, int id) {
		// The dialog showing before the click is kept so the wait can tell a new dialog from the
		// old one by identity.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		// A ProgressDialog is itself an AlertDialog, so a new dialog alone does not count; the
		// wait ends only on a new non-progress dialog, which is the reply.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks view id and returns the toast it shows (nothing is sent). */
	static String refused(Activity a, int id) {
		// Clearing the toasts first means a toast from an earlier step is never returned; if no
		// toast is shown, the result is null.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private Activity method(boolean self, int pos) {
		// The first tap picks row 0 for one's own account or row 1 for another account; the second
		// tap picks the method at pos in the list that opens, which reuses the id fill_listview.
		return row(row(tab, R.id.fill_listview, self ? 0 : 1), R.id.fill_listview, pos);
	}

	@Test
	public void j13PrepaidCardForSelf() {
		Activity mobile = method(true, 0);
		assertTrue(mobile instanceof HBHandFillApp);
		type(mobile, R.id.fill_cardnum, "11000000000000001");
		type(mobile, R.id.fill_password, "110000000000000001");
		type(mobile, R.id.fill_money, "50");
		// The first use tops up 50, taking 10000001 from 20.00 to 70.00; sending the same card
		// again is refused as used, and the balance stays at 70.00.
		assertTrue(reply(mobile, R.id.right_but).contains("充值成功"));
		assertEquals("70.00", Backend.balance("10000001"));
		assertTrue(reply(mobile, R.id.right_but).contains("已被使用"));
		assertEquals("70.00", Backend.balance("10000001"));
	}

	@Test
	public void j13PrepaidCardForAnotherAccount() {
		Activity unicom = method(false, 1);
		type(unicom, R.id.fill_cardnum, "12000000000000");
		type(unicom, R.id.fill_password, "1200000000000000002");
		type(unicom, R.id.fill_money, "100");
		// The checks run in order: card number, then password, then the repeated account, each
		// refused by a toast. Here a 14-digit card and an 18-digit password are refused, while the
		// 15-digit card and 19-digit password pass.
		assertTrue(refused(unicom, R.id.right_but).contains("卡号错误"));
		type(unicom, R.id.fill_cardnum, "120000000000002");
		type(unicom, R.id.fill_password, "120000000000000000");
		assertTrue(refused(unicom, R.id.right_but).contains("密码错误"));
		type(unicom, R.id.fill_password, "1200000000000000002");
		type(unicom, R.id.fill_account, "10000002");
		type(unicom, R.id.fill_confir_account, "10000003");
		assertTrue(refused(unicom, R.id.right_but).contains("不一致"));
		type(unicom, R.id.fill_confir_account, "10000002");
		assertTrue(reply(unicom, R.id.right_but).contains("已为账户10000002充值100.00元"));
		// 10000002 goes from 5.00 to 105.00, while the logged-in 10000001 stays at 20.00 and is
		// not charged.
		assertEquals("105.00", Backend.balance("10000002"));
		assertEquals("20.00", Backend.balance("10000001"));
	}

	@Test
	public void j14MoreCardsAndServerForm() {
		// In this mode the more-cards row opens a list of card types, and row 1 of that list leads
		// to a form built from components.
		Backend.set("cards.mode", "types");
		Activity cards = method(false, 3);
		assertTrue(cards instanceof HBOtherFillApp);
		assertTrue(Host.screen(cards).contains("全国充值卡 | 电信充值卡"));
		Activity form = row(cards, R.id.fill_listview, 1);
		assertTrue(form instanceof HBHandOtherFillApp);
		// The five fields take card number, password, amount, account and repeated account. form
		// collects the fields afresh on each call, so the second call overwrites all five.
		form(form, R.id.linear_fill, "1400000000000000002", "140000000000000002", "100", "10000003", "10000002");
		assertTrue(refused(form, R.id.right_but).contains("充值账号两次的输入不匹配"));
		form(form, R.id.linear_fill, "1400000000000000002", "140000000000000002", "100", "10000003", "10000003");
		assertTrue(reply(form, R.id.right_but).contains("已为账户10000003充值100.00元"));
		assertEquals("100.00", Backend.balance("10000003"));
	}

	/** J14: a card whose form is only a note opens with the note and no field. */
	@Test
	public void j14FormWithOnlyANote() {
		// A component of type 1 carries only a label, so the form shows the text and builds no
		// input field; the form is opened directly with the LIST and TITLE extras.
		ComponentInfo note = new ComponentInfo();
		note.setType(1);
		note.setLabel("请到营业厅办理");
		ArrayList<ComponentInfo> list = new ArrayList<ComponentInfo>();
		list.add(note);
		Activity form = Host.launch(HBHandOtherFillApp.class, new Intent().putExtra("LIST", list).putExtra("TITLE", "营业厅卡"));
		// The screen text is passed as the assertion message, so a failure shows what was drawn.
		assertTrue(Host.screen(form), Host.screen(form).contains("充值 | 请到营业厅办理"));
	}

	@Test
	public void j15CardDelivery() {
		// In delivery mode, row 3 of one's own methods opens the delivery form, whose fields take
		// name, phone, address and amount.
		Backend.set("cards.mode", "delivery");
		Activity delivery = method(true, 3);
		assertTrue(delivery instanceof HBSendCardServiceApp);
		form(delivery, R.id.sendcard_content, "王五", "13900000001", "", "100");
		assertTrue(refused(delivery, R.id.right_but).contains("送卡地址不能为空"));
		form(delivery, R.id.sendcard_content, "王五", "13900000001", "人民路1号", "100");
		assertTrue(reply(delivery, R.id.right_but).contains("送卡上门申请已提交"));
		// The record holds the account, then each field as key*value in form order.
		assertEquals("[10000001|name*王五,phone*13900000001,address*人民路1号,amount*100]", Backend.records("delivery").toString());
	}

	@Test
	public void j16BankTransfer() {
		Activity bank = method(true, 4);
		assertTrue(bank instanceof HBTransAccApp);
		// The three entries on the transfer screen are touched rather than clicked. Each opens its
		// own screen: the steps help, the four payee bank accounts and the notice form.
		touch(bank, R.id.internet_tranc_id);
		Activity help = Host.next();
		assertTrue(help instanceof HBShowTipsApp);
		assertTrue(Host.screen(help).contains("网上银行转账 | 网上银行转账：  1. 登录您的网上银行"));
		touch(bank, R.id.tranaccinfo_id);
		Activity banks = Host.next();
		assertTrue(banks instanceof HBTransAcckInfoApp);
		assertTrue(Host.screen(banks).contains("中国工商银行 | 示例通信有限公司 | 6222020000000000001"));
		assertEquals(4, ((ListView) banks.findViewById(R.id.transacc_info_listview)).getCount());
		touch(bank, R.id.sendtranaccmsg_id);
		Activity notice = Host.next();
		assertTrue(notice instanceof HBSendTransMessageApp);
		type(notice, R.id.money, "200");
		// The notice is refused until a bank is chosen; the chosen bank appears in the record as
		// CMB, followed by the account and amount.
		assertTrue(refused(notice, R.id.right_but).contains("选择转账的银行"));
		touch(notice, R.id.zhaoshangbank);
		assertTrue(reply(notice, R.id.right_but).contains("为账户10000001充值200元"));
		assertEquals("[10000001|CMB,10000001,200]", Backend.records("transfer").toString());
	}

	@Test
	public void j17TopUpHelp() {
		// Row 2 of the tab opens the help screen itself, with no second list.
		Activity help = row(tab, R.id.fill_listview, 2);
		assertTrue(help instanceof HBShowTipsApp);
		assertTrue(Host.screen(help).contains("1.移动充值卡 卡号：17位的序列号"));
	}
}
