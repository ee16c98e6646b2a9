/*
 * Drives the call-record screen and the download dialog of a logged-in main screen under
 * Robolectric. Records come from two stores, app records in HBRecordUtil and the system call log,
 * which the screen merges newest first in its list; the tests fill both stores, then act on rows
 * and check each store. Downloads start through the bottom bar's popDownloadDialog with a task id,
 * are tracked in the application's downloadTaskList under that id, and are served from the file
 * Backend points to.
 */
package com.elneren.app;

import static com.elneren.app.StartAccountJobsTest.as;
import static com.elneren.app.StartAccountJobsTest.click;
import static com.elneren.app.StartAccountJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.call.HBInCallActivity;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.main.HBRecordScreen;
import com.elneren.app.util.MaxClearCallDialog;
import com.elneren.db.conf.HBRecordInfo;
import com.elneren.db.util.HBRecordUtil;
import com.elneren.download.app.DownloadTask;
import com.elneren.project.im.MaxApplication;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;
import stubs.host.Host;

/** J11 call records, J12 the app download dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordsDownloadJobsTest {
	/**
	 * The main screen reached from the launch; the download tests use it for its application.
	 */
	private HBMainScreen main;

	@Before
	public void mainScreen() throws Exception {
		Host.setUp();
		as("10000001", "111111", "13900000001");
		// TalkMain is launched with a plain MAIN intent, and the main screen is the activity it
		// starts next.
		Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		main = (HBMainScreen) Host.next();
	}

	private static void callLog(String number, int type, long hoursAgo, int seconds) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.TYPE, type);
		// The date is hoursAgo hours back, in milliseconds: 3 hours gives 3 × 3,600,000 =
		// 10,800,000 ms before now.
		cv.put(CallLog.Calls.DATE, System.currentTimeMillis() - hoursAgo * 3600000);
		cv.put(CallLog.Calls.DURATION, seconds);
		Host.callLog.insert(CallLog.Calls.CONTENT_URI, cv);
	}

	private static int callLogRows() {
		// Counts every row in the call log, whatever its type.
		return Host.app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount();
	}

	/** Deletes a row in edit mode: select it, then its delete button. */
	private static void delete(ListView lv, int position) {
		// In edit mode a tap only selects the row, so a null view is enough.
		lv.performItemClick(null, position, position);
		// Forces the list to build its child views so that the selected row's delete button can be
		// found by position.
		shadowOf(lv).populateItems();
		lv.getChildAt(position).findViewById(R.id.record_del_okbtn).performClick();
	}

	/** J11: app records and the call log, newest first; a tap calls by VoIP and the call is recorded; delete in edit mode; clear. */
	@Test
	public void callRecords() {
		// A tap dials by VoIP, so the test waits until VoIP is online before anything else.
		Host.waitFor(() -> HBMainScreen.voip.isOnline());
		Host.contacts.add("李四", "13900000002");
		callLog("13900000002", CallLog.Calls.INCOMING_TYPE, 1, 65);
		callLog("13800000003", CallLog.Calls.MISSED_TYPE, 3, 0);
		HBRecordInfo r = new HBRecordInfo();
		r.name("张三");
		r.phone("13900000005");
		r.status(2);
		r.date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600000)));
		HBRecordUtil.saveRecord(r);

		ActivityController<HBRecordScreen> c = Robolectric.buildActivity(HBRecordScreen.class).setup();
		HBRecordScreen rec = c.get();
		Host.waitFor(() -> rec.findViewById(R.id.callrecord_listview) != null);
		String shown = Host.screen(rec);
		// Rows run newest first, at 1, 2 and 3 hours ago. The call-log number shows as its contact
		// name, 65 seconds shows as 1分5秒, the app record with status 2 shows as 已拨电话, and the
		// missed call shows no duration.
		assertTrue(shown, shown.contains("李四 | 已接来电 | 1分5秒 | 1小时前 | 张三 | 已拨电话 | 2小时前 | 13800000003 | 未接来电 | 3小时前"));

		ListView lv = (ListView) rec.findViewById(R.id.callrecord_listview);
		lv.performItemClick(null, 0, 0);
		Host.waitFor(() -> "sip:013900000002@127.0.0.1:5060".equals(FarEnd.dialled()));
		Activity call = Host.next();
		assertTrue(call instanceof HBInCallActivity);
		FarEnd.hangup();
		// Pausing and resuming reloads the list: 4 rows with the call just made first, and 2 app
		// records, 张三's and the new call's.
		c.pause().resume();
		assertEquals(4, rec.list.size());
		assertEquals("13900000002", rec.list.get(0).get("phone"));
		assertEquals(2, HBRecordUtil.getAllRecords().size());

		click(rec, R.id.left_noicon_but);
		// The order is now new call, 李四, 张三, 13800000003. Row 2 is 张三's app record, and row 1 is
		// then the 李四 call-log row, so each delete reaches its own store.
		delete(lv, 2);
		assertEquals(1, HBRecordUtil.getAllRecords().size());
		delete(lv, 1);
		assertEquals(1, callLogRows());
		assertEquals(2, rec.list.size());

		click(rec, R.id.right_noicon_but);
		Activity clear = Host.next();
		assertTrue(clear instanceof MaxClearCallDialog);
		click(clear, R.id.MaxDialogOk);
		// The edit button is disabled once the list is empty, which marks the end of clearing;
		// after that, all three counts are zero.
		Host.waitFor(() -> !rec.findViewById(R.id.left_noicon_but).isEnabled());
		assertEquals(0, rec.list.size());
		assertEquals(0, HBRecordUtil.getAllRecords().size());
		assertEquals(0, callLogRows());
	}

	/** J11: a record with no status (0) shows no call type, also on a row reused from a missed call. */
	@Test
	public void recordWithoutStatus() {
		// The app record is saved without a status, which leaves it at 0.
		callLog("13800000003", CallLog.Calls.MISSED_TYPE, 1, 0);
		HBRecordInfo r = new HBRecordInfo();
		r.name("张三");
		r.phone("13900000005");
		r.date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600000)));
		HBRecordUtil.saveRecord(r);
		HBRecordScreen rec = Robolectric.buildActivity(HBRecordScreen.class).setup().get();
		Host.waitFor(() -> rec.findViewById(R.id.callrecord_listview) != null);
		HBRecordUtil.deleteRecord();
		ListAdapter a = ((ListView) rec.findViewById(R.id.callrecord_listview)).getAdapter();
		// Row 0 is the newer missed call. Its view is passed back as the convert view for row 1,
		// so the record's empty type must overwrite the 未接来电 text left in it.
		View row = a.getView(1, a.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.text_callrecord_type)).getText().toString());
	}

	/** J12: the dialog downloads the file in three parts into max/download, keeps the progress, and then offers to install it. */
	@Test
	public void downloadDialog() throws Exception {
		// Random seeded with 1 gives the same 50,000 bytes on every run, and the saved file is
		// compared with them byte for byte.
		byte[] apk = new byte[50000];
		new java.util.Random(1).nextBytes(apk);
		File f = File.createTempFile("game", ".apk");
		Files.write(f.toPath(), apk);
		// Backend serves this file for the update URL whose last part is the file's name.
		Backend.set("update.file", f.getPath());
		String url = "http://dmast.service.example/update/" + f.getName();

		HBMainScreen.bottom.popDownloadDialog("游戏", url, 7);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Cancel stays hidden until a download starts.
		assertEquals(View.GONE, dlg.findViewById(R.id.cancelDownload).getVisibility());
		dlg.findViewById(R.id.determine).performClick();
		final DownloadTask task = ((MaxApplication) main.getApplication()).downloadTaskList.get(7);
		Host.waitFor(() -> task.getProgress() == 100);
		// A second click while task 7 is still listed, even at 100%, only shows a toast.
		dlg.findViewById(R.id.determine).performClick();
		assertEquals("该软件正在下载中", toast());
		File saved = new File(Environment.getExternalStorageDirectory(), "max/download/" + f.getName());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		// Reopening the dialog for the finished id shows the install button, which starts
		// ACTION_VIEW on the saved file.
		HBMainScreen.bottom.popDownloadDialog("游戏", url, 7);
		dlg = ShadowDialog.getLatestDialog();
		Button install = (Button) dlg.findViewById(R.id.install);
		assertEquals(View.VISIBLE, install.getVisibility());
		install.performClick();
		Intent view = shadowOf(Host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());

		// a started download can be cancelled: it leaves the task list
		HBMainScreen.bottom.popDownloadDialog("游戏2", url, 8);
		dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.determine).performClick();
		dlg.findViewById(R.id.cancelDownload).performClick();
		// Cancelling asks for confirmation; idling 50 ms lets the removal run before the task list
		// is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(50);
		assertFalse(((MaxApplication) main.getApplication()).downloadTaskList.containsKey(8));
	}

	/** J12: a file over 21 MB downloads to 100%. */
	@Test
	public void bigDownload() throws Exception {
		File f = File.createTempFile("big", ".apk");
		f.deleteOnExit();
		// Writes 22,000,000 zero bytes; deleteOnExit removes the temp file when the JVM ends.
		Files.write(f.toPath(), new byte[22000000]);
		Backend.set("update.file", f.getPath());
		HBMainScreen.bottom.popDownloadDialog("大游戏", "http://dmast.service.example/update/" + f.getName(), 9);
		ShadowDialog.getLatestDialog().findViewById(R.id.determine).performClick();
		// The only check is that the task under id 9 reaches 100.
		final DownloadTask task = ((MaxApplication) main.getApplication()).downloadTaskList.get(9);
		Host.waitFor(() -> task.getProgress() == 100);
	}
}
