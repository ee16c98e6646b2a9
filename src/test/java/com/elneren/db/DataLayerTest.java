/*
 * Checks the data layer without the UI: the system, SMS, call record and setting tables through
 * their util classes and MaxDAO. It also covers the server reply parser and HBServerConn's URL
 * building and WAP proxy routing. Each test writes through one path and reads back through
 * another, so a value kept only in a static field would fail.
 */
package com.elneren.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elneren.app.call.MaxSettingConstant;
import com.elneren.db.conf.HBRecordInfo;
import com.elneren.db.conf.HBSMSInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBRecordUtil;
import com.elneren.db.util.HBSMSUtil;
import com.elneren.db.util.HBSysInitData;
import com.elneren.db.util.HBSystemUtil;
import com.elneren.db.util.HBUserUtil;
import com.elneren.services.http.HBServerConn;
import com.elneren.services.response.AccountResponser;
import com.elneren.services.response.HelpResponser;
import com.elneren.services.response.XmlParser;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void systemSeedIsReadBackThroughHBSystemInfo() {
		// Clearing the cached account makes the getters fall back to the stored seed values. With
		// no user, the level reads -1.
		HBSystemInfo.account = "";
		assertEquals(HBSysInitData.VMASTDOMAIN, HBSystemUtil.vMastDomain());
		assertEquals(HBSysInitData.DOMAINPAGE, HBSystemUtil.domainPage());
		assertEquals("-1", HBSystemUtil.userlevel());
		HBSystemInfo.setAccount("12345678");
		// The account is cleared from the field again, so getAccount must read it back from
		// storage.
		HBSystemInfo.account = "";
		assertEquals("12345678", HBSystemInfo.getAccount());
	}

	@Test
	public void smsAndCallRecordAreWrittenAndReadBack() {
		HBSMSInfo sms = new HBSMSInfo();
		sms.address("13800000001");
		sms.person("Li");
		sms.date("2026-12-15 10:00:00");
		sms.type("2");
		sms.body("hello");
		HBSMSUtil.saveSMS(sms);
		// getSMS takes parallel arrays of column names and the values to match.
		List<HBSMSInfo> found = HBSMSUtil.getSMS(new String[] { "address" }, new String[] { "13800000001" });
		assertEquals(1, found.size());
		assertEquals("hello", found.get(0).body());
		// getNewSMS lists one message per address, here the only one saved.
		assertEquals("Li", HBSMSUtil.getNewSMS().get(0).person());

		HBRecordInfo record = new HBRecordInfo();
		record.name("Li");
		record.phone("13800000001");
		record.date("2026-12-15 10:00:00");
		record.status(HBRecordInfo.OUTGOING_TYPE);
		HBRecordUtil.saveRecord(record);
		List<HBRecordInfo> records = HBRecordUtil.getAllRecords();
		assertEquals(1, records.size());
		assertEquals("13800000001", records.get(0).phone());
		assertEquals(HBRecordInfo.OUTGOING_TYPE, records.get(0).status());
	}

	@Test
	public void aRecordOfDaysAgoShowsItsTimeOnA24HourClock() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, -3);
		at.set(Calendar.HOUR_OF_DAY, 18);
		at.set(Calendar.MINUTE, 10);
		at.set(Calendar.SECOND, 5);
		// A time three days back keeps its time of day in the description, shown as 18:10:05 on a
		// 24-hour clock rather than a 12-hour one.
		assertTrue(HBRecordUtil.getTimeDescription(at.getTime()).endsWith(" 18:10:05"));
	}

	@Test
	public void settingRowKeepsCallSetting() {
		MaxDAO dao = new MaxDAO(org.robolectric.RuntimeEnvironment.getApplication());
		dao.addSettingData("2026年12月15日 10:00:00");
		dao.updateCallSetting(MaxSettingConstant.CALL_TYPE_VOIP);
		// Resetting the static value proves that querySettingTable reloads it from the table. The
		// same query also reloads the contacts update time stored by addSettingData.
		MaxSettingConstant.callSetting = -1;
		dao.querySettingTable();
		assertEquals(MaxSettingConstant.CALL_TYPE_VOIP, MaxSettingConstant.callSetting);
		assertEquals("2026年12月15日 10:00:00", MaxSettingConstant.updateContactsTime);
	}

	@Test
	public void accountReplyIsParsedIntoItsResponser() {
		XmlParser parser = new XmlParser(6, "<response error=\"0\" description=\"ok\" account=\"10000001\" pwd=\"123456\" userLevel=\"2\"/>");
		// build must run before getResponser. The type number picks the responser class, here
		// AccountResponser, with the reply's attributes mapped to its getters.
		parser.build();
		AccountResponser responser = (AccountResponser) parser.getResponser();
		assertEquals("0", responser.getError());
		assertEquals("10000001", responser.getAccount());
		assertEquals("123456", responser.getPassword());
		assertEquals("2", responser.getUserLevel());
	}

	@Test
	public void conversationListTakesEachAddressesNewestMessage() {
		for (String[] m : new String[][] { { "08:00:00", "first" }, { "09:00:00", "second" } }) {
			HBSMSInfo sms = new HBSMSInfo();
			sms.address("13800000002");
			sms.date("2026-12-14 " + m[0]);
			sms.body(m[1]);
			HBSMSUtil.saveSMS(sms);
		}
		// Two messages go to one address, and the conversation list must show the later one by
		// time.
		assertEquals("second", HBSMSUtil.getNewSMS().stream().filter(m -> m.address().equals("13800000002")).findFirst().get().body());
	}

	@Test
	public void listQueriesCloseTheirCursors() {
		// ShadowCloseGuard keeps an error for each cursor left unclosed, so the count must match
		// before and after the queries.
		long open = openCursors();
		HBRecordUtil.getAllRecords();
		HBUserUtil.getUser();
		HBSMSUtil.getAllSMS();
		HBSMSUtil.getNewSMS();
		assertEquals(open, openCursors());
	}

	private static long openCursors() {
		return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor.close")).count();
	}

	@Test
	public void helpTextReadTwiceKeepsItsLineBreaks() {
		XmlParser parser = new XmlParser(14, "<response error=\"0\"><contentText>a\nb</contentText></response>");
		parser.build();
		HelpResponser help = (HelpResponser) parser.getResponser();
		// The first read is discarded. The second must still hold exactly the doubled line break,
		// so reading again does not keep changing the text.
		help.getHelpContent();
		assertEquals("a\n\nb", help.getHelpContent());
	}

	@Test
	public void aDownloadUrlKeepsOneQuerySeparator() {
		String url = "http://update.service.example/update/app.apk?v=2";
		// A download URL with its own query string must come back unchanged, with no second
		// separator added.
		assertEquals(url, new HBServerConn(HBServerConn.DOWNLOADFILE, url, "", "").getURL());
	}

	@Test
	public void aGetOnTheWapNetworkGoesThroughItsGateway() throws Exception {
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
		// the gateway is the only way out: the server's name resolves behind it alone
		try (ServerSocket gateway = new ServerSocket(0)) {
			// The proxy domain points at a local socket that accepts connections, and send is then
			// expected to return 0.
			HBSystemInfo.setProxydomain("http://127.0.0.1:" + gateway.getLocalPort());
			assertEquals(0, new HBServerConn(HBServerConn.GET, "http://wap.service.example", "/nus.jsp", "si=6").send());
		} finally {
			// The proxy domain is restored in finally because HBSystemInfo is shared with other
			// tests.
			HBSystemInfo.setProxydomain(HBSysInitData.PROXYDOMAIN);
		}
	}
}
