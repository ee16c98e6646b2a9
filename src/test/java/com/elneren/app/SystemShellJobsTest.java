/*
 * Tests the software update, the system menu and the main screen's shell. Backend keys prefixed
 * "update." decide whether an update is offered: the setup clears update.version, and update
 * writes a file and sets the version, notes and sut mode ("1" in the optional test, "2" in the
 * forced one). installs then checks that the installer intent points to a file with the same
 * bytes. mainShell switches tabs with bare touch events and reaches the More popup's private grid
 * by reflection. The helpers come from StartAccountJobsTest, and every test runs as account
 * 10000001.
 */
package com.elneren.app;

import static com.elneren.app.StartAccountJobsTest.as;
import static com.elneren.app.StartAccountJobsTest.click;
import static com.elneren.app.StartAccountJobsTest.dialog;
import static com.elneren.app.StartAccountJobsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.elneren.app.call.MaxSettingConstant;
import com.elneren.app.main.HBAccountScreen;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.main.HBSystemScreen;
import com.elneren.app.main.MaxMainBottom;
import com.elneren.app.util.MaxExitDialog;
import com.elneren.app.sys.HBRecommendFriendsApp;
import com.elneren.app.sys.MaxCallSetting;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.db.MaxDAO;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.app.sys.HBSysSoftUpdateApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.Backend;
import stubs.host.Host;

/** J8 software update, J9 system menu, J10 main shell. */
@RunWith(RobolectricTestRunner.class)
public class SystemShellJobsTest {
	/**
	 * Fixed content written to the served file, so installs can tell the downloaded copy by its
	 * bytes.
	 */
	private static final byte[] APK = "PK new version".getBytes();

	@Before
	public void phone() throws Exception {
		Host.setUp();
		as("10000001", "111111", "13900000001");
		// An empty version means no update is offered unless a test calls update.
		Backend.set("update.version", "");
	}

	private static void update(String sut) throws Exception {
		// A temp file lets the backend serve the update from a real path.
		File f = File.createTempFile("elneren", ".apk");
		Files.write(f.toPath(), APK);
		Backend.set("update.file", f.getPath());
		// The update screen shows this version, as forcedUpdate checks.
		Backend.set("update.version", "602090001");
		Backend.set("update.info", "新版本：通话更清晰");
		Backend.set("update.sut", sut);
	}

	/** The installer is asked to open the downloaded file. */
	private static void installs() throws Exception {
		// peek leaves the start recorded; getNextStartedActivity then takes it, so a later check
		// sees only later starts.
		Host.waitFor(() -> shadowOf(Host.app).peekNextStartedActivity() != null);
		Intent install = shadowOf(Host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data URI must be a file path; its bytes must equal APK.
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** J8: login offers an optional update; accepting downloads it and hands it to the installer. */
	@Test
	public void optionalUpdate() throws Exception {
		update("1");
		Activity talk = Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		// In optional mode the login shows the update notes in a dialog, and accepting it
		// downloads the file and ends TalkMain.
		dialog("新版本：通话更清晰").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		installs();
		Host.waitFor(talk::isFinishing);
	}

	/** J8: a forced update opens the update screen instead of the main screen; also from the system menu's update row. */
	@Test
	public void forcedUpdate() throws Exception {
		update("2");
		// In forced mode the start opens HBSysSoftUpdateApp, which shows version, notes and an
		// exit button, instead of the main screen.
		Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		Activity up = Host.next();
		assertTrue(up instanceof HBSysSoftUpdateApp);
		String shown = Host.screen(up);
		assertTrue(shown, shown.contains("602090001") && shown.contains("新版本：通话更清晰") && shown.contains("退出"));
		click(up, R.id.soft_update_ok);
		installs();

		// installs already took the earlier start, so this check sees only starts from the system
		// menu.
		Activity sys = Host.launch(HBSystemScreen.class, new Intent());
		row(sys, R.id.sys_listview, "sysfun_name", "软件升级");
		up = Host.next();
		assertTrue(up instanceof HBSysSoftUpdateApp);
		assertTrue(Host.screen(up).contains("602090001"));
	}

	/** J9: call setting stored in setting_table, offers (7/0004, refused with a wrong password), recommend friends (7/0003, sent as an SMS), help, about. */
	@Test
	public void systemMenu() {
		// the settings row the start writes after its first contacts upload
		new MaxDAO(Host.app).addSettingData(MaxContactUtil.getDate());
		Activity sys = Host.launch(HBSystemScreen.class, new Intent());
		row(sys, R.id.sys_listview, "sysfun_name", "拨号设置");
		Activity set = Host.next();
		assertTrue(set instanceof MaxCallSetting);
		((RadioButton) set.findViewById(R.id.call_type_callback)).performClick();
		// Set to -1 so that only reloading setting_table can set CALLBACK, which shows the choice
		// was stored.
		MaxSettingConstant.callSetting = -1;
		new MaxDAO(Host.app).querySettingTable();
		assertEquals(MaxSettingConstant.CALL_TYPE_CALLBACK, MaxSettingConstant.callSetting);

		row(sys, R.id.sys_listview, "sysfun_name", "新增优惠");
		Activity tips = Host.next();
		assertTrue(Host.screen(tips), Host.screen(tips).contains("新增优惠 | 新用户优惠"));
		row(sys, R.id.sys_listview, "sysfun_name", "推荐好友");
		Activity rec = Host.next();
		assertTrue(rec instanceof HBRecommendFriendsApp);
		assertTrue(Host.screen(rec), Host.screen(rec).contains("| 好友手机号码 | 短信内容 | 我在用网络电话，打电话很便宜，快来注册吧！"));
		assertEquals("好友手机号码不能为空。", FillJobsTest.refused(rec, R.id.recommend_send));
		((EditText) ((ViewGroup) rec.findViewById(R.id.recommend_content)).getChildAt(2)).setText("13712345678");
		assertEquals("短信发送成功", FillJobsTest.reply(rec, R.id.recommend_send));
		// The recommendation SMS is recorded with the user's own account as sender.
		assertTrue(Backend.records("sms").contains("10000001|13712345678|我在用网络电话，打电话很便宜，快来注册吧！"));
		row(sys, R.id.sys_listview, "sysfun_name", "帮助说明");
		assertTrue(Host.screen(Host.next()).contains("帮助中心 | 拨号：在拨号盘输入号码后点击拨打。"));
		row(sys, R.id.sys_listview, "sysfun_name", "关于");
		assertTrue(Host.screen(Host.next()).contains("关于 | 网络电话、回拨、短信与即时通讯客户端。"));

		// A wrong stored password makes the offers request fail with a dialog.
		HBSystemInfo.setPassWord("000000");
		row(sys, R.id.sys_listview, "sysfun_name", "新增优惠");
		dialog("密码错误");
	}

	static void tap(View v) {
		// A single ACTION_UP at (0, 0) is what these bar views respond to; the short idle lets the
		// work they post run before the caller asserts.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Host.idleFor(50);
	}

	static String child(HBMainScreen main) {
		// The name of the activity the main screen now hosts in its local activity manager, i.e.
		// the current tab.
		return main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
	}

	/** Opens the More popup and taps an item; returns the class the app then started, if any. */
	static String more(HBMainScreen main, int item) throws Exception {
		tap(main.findViewById(R.id.bottom_more));
		// The grid is private to MaxMainBottom and reached through the static HBMainScreen.bottom;
		// being attached to a window shows the popup is open.
		Field f = MaxMainBottom.class.getDeclaredField("gridview");
		f.setAccessible(true);
		GridView grid = (GridView) f.get(HBMainScreen.bottom);
		assertTrue(grid.isAttachedToWindow());
		grid.performItemClick(null, item, item);
		Intent started = shadowOf(Host.app).getNextStartedActivity();
		// Short class names are relative to the package, so they start with a dot; null means the
		// item started nothing.
		return started == null ? null : started.getComponent().getShortClassName();
	}

	/** J10: bottom tabs switch the child, the More popup opens each screen, a sub-screen's tab comes back, title bar, exit dialog. */
	@Test
	public void mainShell() throws Exception {
		HBMainScreen main = Host.launch(HBMainScreen.class, new Intent());
		assertEquals("MaxContactApp", child(main));
		tap(main.findViewById(R.id.bottom_fill));
		assertEquals("HBMainFillApp", child(main));
		tap(main.findViewById(R.id.bottom_phone));
		assertEquals("MaxVoipDialPanel", child(main));
		// The dial pad hides the bottom bar, and Back returns to the contacts tab.
		assertEquals(View.GONE, HBMainScreen.bottom.getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("MaxContactApp", child(main));

		assertEquals(".main.HBSMSScreen", more(main, 0));
		assertEquals(".main.HBRecordScreen", more(main, 1));
		assertEquals(".main.HBSystemScreen", more(main, 3));
		// Opened from the fill tab, item 4 starts nothing and switches back to the contacts tab.
		tap(main.findViewById(R.id.bottom_fill));
		assertEquals(null, more(main, 4));
		assertEquals("MaxContactApp", child(main));
		assertEquals(".util.MaxExitDialog", more(main, 5));
		assertEquals(".main.HBAccountScreen", more(main, 2));
		// a tab of the account screen's bar closes it and switches the main screen
		Activity acc = Robolectric.buildActivity(HBAccountScreen.class).setup().get();
		tap(acc.findViewById(R.id.bottom_phone));
		assertTrue(acc.isFinishing());
		// A RESULT_CANCELED result from the account screen is enough for the main screen to switch
		// to the dial pad that the tapped tab asked for.
		shadowOf(main).receiveResult(new Intent(main, HBAccountScreen.class), Activity.RESULT_CANCELED, null);
		assertEquals("MaxVoipDialPanel", child(main));
		// Back leaves the dial pad, so the next Back reaches the exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// The title bar's logo opens personal info and fills mInfoMap with the account as name.
		tap(main.findViewById(R.id.logolayout));
		assertEquals(".call.PersonalInfoActivity", shadowOf(Host.app).getNextStartedActivity().getComponent().getShortClassName());
		assertEquals("10000001", HBMainScreen.mInfoMap.get("name"));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity exit = Host.next();
		assertTrue(exit instanceof MaxExitDialog);
		// Confirming the exit dialog finishes the main screen.
		click(exit, R.id.MaxDialogOk);
		Host.idleFor(50);
		assertTrue(main.isFinishing());
	}

	/** J10: of two main screens, the one left after the other closes still opens an incoming call. */
	@Test
	public void twoMainScreens() {
		// The first screen is built directly so the test can destroy it; the second comes through
		// Host with key=call.
		ActivityController<HBMainScreen> first = Robolectric.buildActivity(HBMainScreen.class, new Intent()).setup();
		Host.launch(HBMainScreen.class, new Intent().putExtra("key", "call"));
		first.pause().stop().destroy();
		// The incoming-call broadcast arrives after the first screen is destroyed, and the one
		// that remains must still start HBInCallActivity.
		Host.app.sendBroadcast(new Intent("com.elneren.pjsvc.indication").putExtra("type", "call-event")
				.putExtra("event", "incoming").putExtra("callee", "10000002"));
		Host.waitFor(() -> shadowOf(Host.app).peekNextStartedActivity() != null);
		assertEquals(".call.HBInCallActivity", shadowOf(Host.app).getNextStartedActivity().getComponent().getShortClassName());
	}
}
