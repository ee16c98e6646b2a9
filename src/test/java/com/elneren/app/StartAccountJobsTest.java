/*
 * Drives the start and account screens end to end under Robolectric. Each test seeds the stored
 * account with as, then launches TalkMain or HBAccountScreen through Host. It fills fields and
 * clicks buttons with the small helpers below, then checks toasts, dialog messages, the values
 * HBSystemUtil reads back and the records Backend keeps. Replies to requests arrive
 * asynchronously, so anything the backend decides is awaited with Host.waitFor or dialog rather
 * than asserted right after the click. Static fields that a test waits on are first set to null by
 * that test, so a value left over from an earlier run can't end the wait.
 */
package com.elneren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elneren.app.acc.HBAccSettingApp;
import com.elneren.app.acc.HBAccUpdatePwdApp;
import com.elneren.app.acc.HBGetPasswordApp;
import com.elneren.app.acc.HBQueryBalance;
import com.elneren.app.acc.HBRegeditApp;
import com.elneren.app.acc.HBSetRecommendApp;
import com.elneren.app.call.MaxSettingConstant;
import com.elneren.app.main.HBAccountScreen;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.tools.HBShowTipsApp;
import com.elneren.db.MaxDAO;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBSystemUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.host.Host;

/** J1 start, J2 register, J3 log in / log out, J4 balance, J5 password, J6 recovery, J7 referrer. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountJobsTest {
	@Before
	public void phone() throws Exception {
		// Runs before every test, so each one starts from the host state Host.setUp builds and
		// then seeds its own account.
		Host.setUp();
	}

	/**
	 * The id must name an EditText or the cast throws. setText replaces the whole field, so a
	 * later call with "" empties it, as the log-out step relies on.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// The click listener runs synchronously here, so any validation toast exists as soon as
		// this returns.
		a.findViewById(id).performClick();
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text "null", so equals and assertEquals
		// compare strings and never throw on null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The message of the latest dialog, once it holds text (the request's spinner is replaced). */
	static AlertDialog dialog(final String text) {
		// Both conditions must hold, so an older dialog with other text does not end the wait; the
		// awaited text should differ from that of the dialog shown just before.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		// Read again after the wait, so callers get the dialog whose message matched and can press
		// its buttons.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void as(String account, String pwd, String phone) {
		// Empty strings for all three leave no stored account, which makes TalkMain open
		// registration first.
		HBSystemInfo.setAccount(account);
		HBSystemInfo.setPassWord(pwd);
		HBSystemInfo.setUserPhone(phone);
	}

	/** Taps the row of a menu list by its label. */
	static void row(Activity a, int list, String key, String label) {
		// Only rows whose adapter item is a Map are supported; the cast throws otherwise.
		ListView lv = (ListView) a.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// label.equals is called on the label, so a row with no value under key is skipped
			// instead of throwing.
			if (label.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key))) {
				// Passes the index as both position and id with a null view, which is enough for
				// list listeners that read the position.
				lv.performItemClick(null, i, i);
				return;
			}
		}
		// A missing row fails with its label, so a renamed menu entry shows up plainly.
		throw new AssertionError("no row " + label);
	}

	/** J1 without an account, J2: register (short or taken phone refused), then TalkMain loads everything and opens the main screen. */
	@Test
	public void registerThenStart() {
		// With no account, the first screen after launch is HBRegeditApp.
		as("", "", "");
		// a new install's process starts without an earlier test's settings
		MaxSettingConstant.updateContactsTime = null;
		// Deleting the database empties setting_table, so the row awaited at the end must be
		// written by this run.
		Host.app.deleteDatabase("max.db");
		// Gives the new install an address book to upload.
		Host.contacts.add("李四", "13900000002");
		Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		Activity reg = Host.next();
		assertTrue(Host.screen(reg), reg instanceof HBRegeditApp);
		// No number typed: the empty-number toast. Seven digits then give the malformed-number
		// toast.
		click(reg, R.id.register_but);
		assertEquals("您输入的号码为空，请重新输入。", toast());
		type(reg, R.id.regedit_phone, "1391111");
		click(reg, R.id.register_but);
		assertEquals("您输入的号码不规范，请重新输入。", toast());
		// This phone already belongs to a seeded account, so the backend's reply is a dialog and
		// no phone is stored.
		type(reg, R.id.regedit_phone, "13900000001");
		click(reg, R.id.register_but);
		dialog("已注册");
		assertEquals("", HBSystemUtil.userPhone());

		// Both fields must hold the same free number for registration to go ahead.
		type(reg, R.id.regedit_phone, "13911112222");
		type(reg, R.id.regedit_confirmPhone, "13911112222");
		click(reg, R.id.register_but);
		// A successful registration starts TalkMain again, which then opens the tips and main
		// screens.
		assertTrue(Host.next() instanceof TalkMain);
		// the tips screen and the main screen that TalkMain opens, in either order
		Activity x = Host.next(), y = Host.next();
		Activity tips = x instanceof HBShowTipsApp ? x : y;
		assertTrue(tips instanceof HBShowTipsApp);
		assertTrue((tips == x ? y : x) instanceof HBMainScreen);
		// The account comes from the backend at registration; the tips screen shows it and the
		// backend opens it with a zero balance.
		String account = HBSystemUtil.account();
		assertTrue(Host.screen(tips).contains("您的账号：" + account));
		assertEquals("0.00", Backend.balance(account));
		assertEquals("13911112222", HBSystemUtil.userPhone());
		// The IM domain and VoIP port are stored during the start from what the backend returns.
		assertEquals("@im.chat.example", HBSystemInfo.GetImAddress());
		assertEquals(5060, HBSystemInfo.GetVoipPort());
		// the address book upload is noted in setting_table
		Host.waitFor(() -> {
			// Cleared on every poll, so only querySettingTable's reload can set it, and the loop
			// ends once the upload row exists in setting_table.
			MaxSettingConstant.updateContactsTime = null;
			new MaxDAO(Host.app).querySettingTable();
			return MaxSettingConstant.updateContactsTime != null;
		});
	}

	/** J3: the login form's checks, a wrong password, log out with both fields empty, then a wrong try and log in by phone. */
	@Test
	public void logInAndOut() {
		as("", "", "");
		Host.contacts.add("李四", "13900000002");
		// Cleared so the wait near the end is satisfied only by this run's friend and suggestion
		// requests.
		TalkMain.probablyKnowList = null;
		TalkMain.webIMContacts = null;
		Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		Activity reg = Host.next();
		// The registration screen's right button opens the login form.
		click(reg, R.id.right_but);
		Activity set = Host.next();
		assertTrue(set instanceof HBAccSettingApp);
		// The form checks locally before any request: account missing, then a seven-digit account
		// refused, then an empty password.
		type(set, R.id.accset_password, "1");
		click(set, R.id.right_ok_but);
		assertEquals("账号或手机号为空，请重新输入", toast());
		type(set, R.id.accset_input, "1000000");
		click(set, R.id.right_ok_but);
		assertEquals("您输入的账号或手机号不正确，请重新输入", toast());
		type(set, R.id.accset_input, "10000003");
		type(set, R.id.accset_password, "");
		click(set, R.id.right_ok_but);
		assertEquals("密码为空，请重新输入", toast());
		// A well-formed but wrong password reaches the backend; the refusal toast comes later, and
		// the form stays open.
		type(set, R.id.accset_password, "999999");
		click(set, R.id.right_ok_but);
		Host.waitFor(() -> toast().equals("密码错误"));
		assertFalse(set.isFinishing());
		assertEquals("10000003", HBSystemUtil.account());

		// Submitting with both fields empty logs out, clearing account and password and setting
		// the user level to "-1".
		type(set, R.id.accset_input, "");
		type(set, R.id.accset_password, "");
		click(set, R.id.right_ok_but);
		assertTrue(set.isFinishing());
		assertEquals("", HBSystemUtil.account());
		assertEquals("", HBSystemUtil.password());
		assertEquals("-1", HBSystemUtil.userlevel());

		// The registration screen is still alive, so its right button opens a fresh login form.
		click(reg, R.id.right_but);
		set = Host.next();
		type(set, R.id.accset_input, "10000001");
		type(set, R.id.accset_password, "999999");
		// Clears the earlier wrong-password toast so that the wait below needs a new one.
		ShadowToast.reset();
		click(set, R.id.right_ok_but);
		Host.waitFor(() -> toast().equals("密码错误"));
		// Logging in by phone is accepted: this number belongs to account 10000003, which becomes
		// the stored account.
		type(set, R.id.accset_input, "13900000003");
		type(set, R.id.accset_password, "333333");
		click(set, R.id.right_ok_but);
		final Activity login = set;
		Host.waitFor(login::isFinishing);
		assertEquals("10000003", HBSystemUtil.account());
		// Handing the form's result back to the registration screen leads to TalkMain and then the
		// main screen.
		Host.result(set, reg);
		assertTrue(Host.next() instanceof TalkMain);
		assertTrue(Host.next() instanceof HBMainScreen);
		// friends (21/0101: accounts in my address book) and suggestions (21/0901: accounts that have my phone)
		Host.waitFor(() -> TalkMain.probablyKnowList != null && TalkMain.webIMContacts != null);
		// 10000002 is the account of the number added to the address book at the start of this
		// test.
		assertEquals("10000002", TalkMain.webIMContacts.get(0).imAccount_);
		assertTrue(TalkMain.probablyKnowList.get(0).getJID().startsWith("10000002"));
	}

	/** J4: the balance row shows the backend's balance and news. */
	@Test
	public void balance() {
		// Seed account 10000001, whose balance at the backend is 20.00.
		as("10000001", "111111", "13900000001");
		Activity acc = Host.launch(HBAccountScreen.class, new Intent());
		row(acc, R.id.acc_listview, "accfun_name", "查询余额");
		Activity bal = Host.next();
		assertTrue(bal instanceof HBQueryBalance);
		String shown = Host.screen(bal);
		// Host.screen joins the visible texts with " | ", so the title and the balance line appear
		// side by side.
		assertTrue(shown, shown.contains("查询余额 | 您的账户余额：20.00元"));
		assertTrue(shown, shown.contains("最新动态"));
	}

	/** J5: empty, too long and differing passwords are refused; a change is stored; the old password is then refused. */
	@Test
	public void changePassword() {
		as("10000002", "222222", "13900000002");
		Activity acc = Host.launch(HBAccountScreen.class, new Intent());
		row(acc, R.id.acc_listview, "accfun_name", "修改密码");
		Activity pwd = Host.next();
		assertTrue(pwd instanceof HBAccUpdatePwdApp);
		// Local checks come first: an empty new password, then nine digits (more than six), then
		// two fields that differ.
		click(pwd, R.id.right_ok_but);
		assertEquals("输入的新密码为空，请重新输入。", toast());
		type(pwd, R.id.new_pwd, "123456789");
		click(pwd, R.id.right_ok_but);
		assertEquals("输入的密码不能超过六位。", toast());
		type(pwd, R.id.new_pwd, "654321");
		type(pwd, R.id.renew_pwd, "654320");
		click(pwd, R.id.right_ok_but);
		assertEquals("您输入的修改密码不一致，请核对后再修改。", toast());
		type(pwd, R.id.renew_pwd, "654321");
		click(pwd, R.id.right_ok_but);
		// Pressing the success dialog's positive button closes the form, and the new password is
		// stored.
		dialog("密码修改成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(pwd::isFinishing);
		assertEquals("654321", HBSystemUtil.password());

		// Putting the old password back makes the next change request send a password the backend
		// no longer accepts, so it is refused and the stored value stays as it is.
		HBSystemInfo.setPassWord("222222");
		row(acc, R.id.acc_listview, "accfun_name", "修改密码");
		pwd = Host.next();
		type(pwd, R.id.new_pwd, "111111");
		type(pwd, R.id.renew_pwd, "111111");
		click(pwd, R.id.right_ok_but);
		dialog("密码错误");
		assertEquals("222222", HBSystemUtil.password());
	}

	/** J6: with a stored phone the row asks and then has the password sent; without, HBGetPasswordApp asks for the phone. */
	@Test
	public void recoverPassword() {
		// With a stored phone the recovery row skips the form and asks for confirmation at once.
		as("10000001", "111111", "13900000001");
		Activity acc = Host.launch(HBAccountScreen.class, new Intent());
		row(acc, R.id.acc_listview, "accfun_name", "找回密码");
		dialog("确定找回吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("已发送到手机13900000001");
		// Backend SMS records are sender|phone|text; the system sends the account and its
		// password.
		assertTrue(Backend.records("sms").contains("system|13900000001|您的账号：10000001，密码：111111"));

		// Without a stored phone, the row opens HBGetPasswordApp to ask for the number.
		HBSystemInfo.setUserPhone("");
		row(acc, R.id.acc_listview, "accfun_name", "找回密码");
		Activity get = Host.next();
		assertTrue(get instanceof HBGetPasswordApp);
		click(get, R.id.right_ok_but);
		assertEquals("请输入您的手机号码。", toast());
		// An unregistered number is refused by the backend with a dialog.
		type(get, R.id.recommend_acc, "13800000000");
		click(get, R.id.right_ok_but);
		dialog("尚未注册");
		type(get, R.id.recommend_acc, "13900000003");
		click(get, R.id.right_ok_but);
		dialog("确定找回吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The negative button on the sent dialog closes the form.
		dialog("已发送到手机13900000003").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(get::isFinishing);
		assertTrue(Backend.records("sms").contains("system|13900000003|您的账号：10000003，密码：333333"));

		// the confirmed request fails (the stored phone is unknown by then); the next number is asked and sent again
		HBSystemInfo.setUserPhone("");
		row(acc, R.id.acc_listview, "accfun_name", "找回密码");
		get = Host.next();
		type(get, R.id.recommend_acc, "13900000002");
		click(get, R.id.right_ok_but);
		dialog("确定找回吗");
		// The stored phone is changed between the prompt and its confirmation, so the request sent
		// on confirmation fails.
		HBSystemInfo.setUserPhone("13800000000");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("尚未注册");
		// Pressing OK again asks about the typed number by name and sends the password to it.
		click(get, R.id.right_ok_but);
		dialog("手机13900000002，确定找回吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("已发送到手机13900000002");
	}

	/** J7: the referrer form refuses empty, too long and unknown accounts; a set referrer comes back prefilled. */
	@Test
	public void referrer() {
		as("10000003", "333333", "13900000003");
		Activity acc = Host.launch(HBAccountScreen.class, new Intent());
		row(acc, R.id.acc_listview, "accfun_name", "设置推荐人");
		Activity rec = Host.next();
		assertTrue(rec instanceof HBSetRecommendApp);
		// The referrer form checks locally for an empty field and for 11 digits (more than ten);
		// an unknown account is refused by the backend.
		click(rec, R.id.right_ok_but);
		assertEquals("请输入设置的推荐人账号。", toast());
		type(rec, R.id.recommend_acc, "12345678901");
		click(rec, R.id.right_ok_but);
		assertEquals("账号不能超过十位，请重新输入。", toast());
		type(rec, R.id.recommend_acc, "10000009");
		click(rec, R.id.right_ok_but);
		dialog("推荐人账号不存在");
		type(rec, R.id.recommend_acc, "10000001");
		click(rec, R.id.right_ok_but);
		dialog("推荐人设置成功");
		// Opening the row again fills the field with the referrer the backend now holds.
		row(acc, R.id.acc_listview, "accfun_name", "设置推荐人");
		rec = Host.next();
		assertEquals("10000001", ((EditText) rec.findViewById(R.id.recommend_acc)).getText().toString());
	}
}
