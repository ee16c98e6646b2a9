/*
 * Tests VoipProxy and VoipService against the stubbed host. Before each test, a broadcast receiver
 * is registered for the voip indication action, and its handler copies every message into events.
 * A new proxy is then created, and setup waits until its handler reports that the service is
 * ready. The tests dial numbers and read from FarEnd which SIP URI was called, and they log in
 * through a proxy that has no handler.
 */
package com.elneren.voip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elneren.app.call.HBEventReceiver;
import com.elneren.app.main.HBMainScreen;
import com.elneren.db.conf.HBSystemInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class VoipTest {
	/**
	 * The handlers store copies made with Message.obtain, because the looper recycles the original
	 * once handleMessage returns.
	 */
	private final List<Message> events = new ArrayList<Message>();
	private VoipProxy voip;

	@Before
	public void bindService() throws Exception {
		Host.setUp();
		// the SIP server's address as TalkMain takes it from the backend's server info
		HBSystemInfo.SetVoipAddress("127.0.0.1");
		HBMainScreen.msgReceiver = new HBEventReceiver();
		HBMainScreen.msgReceiver.addHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				events.add(Message.obtain(msg));
			}
		});
		Host.app.registerReceiver(HBMainScreen.msgReceiver, new IntentFilter("com.elneren.pjsvc.indication"));
		HBSystemInfo.setAccount("12345678");
		HBSystemInfo.setPassWord("secret");
		HBSystemInfo.SetVoipPort(5060);
		// Run here as well as after each test. It clears HBMainScreen.msgReceiver and sets
		// VoipProxy's static isBind to false before the next proxy is created.
		resetProxy();
		final List<Message> proxy = new ArrayList<Message>();
		voip = new VoipProxy(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				proxy.add(Message.obtain(msg));
			}
		});
		await(proxy, SipConst.SIP_MSG_SERVICE_READY);
	}

	@After
	public void resetProxy() throws Exception {
		HBMainScreen.msgReceiver = null;
		Field bound = VoipProxy.class.getDeclaredField("isBind");
		bound.setAccessible(true);
		bound.set(null, false);
	}

	/**
	 * Tries 300 times, each time running the main looper and then sleeping 10 ms, so it gives up
	 * after about 3 seconds of sleeping. Matched messages stay in the list, so a list must be
	 * cleared before waiting for a value it already holds.
	 */
	private static Message await(List<Message> list, int what) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : list)
				if (m.what == what)
					return m;
			Thread.sleep(10);
		}
		throw new AssertionError("no message " + what + " in " + list);
	}

	@Test
	public void dialledNumbersLoseTheirPrefixAndGetALeadingZero() throws Exception {
		voip.userLogin();
		await(events, 4112);
		// Each pair is the dialled number and the expected user part of the SIP URI. The prefixes
		// +86, 12580, 17951 and 17909 are dropped, and a 0 is put in front unless the rest already
		// begins with 0. For example, 13900000002 becomes 013900000002 and 1790902012345678
		// becomes 02012345678, while 12345678 stays as it is.
		String[][] numbers = { { "+8613900000002", "013900000002" }, { "1258013900000002", "013900000002" },
				{ "1795113900000002", "013900000002" }, { "1790902012345678", "02012345678" },
				{ "13900000002", "013900000002" }, { "02012345678", "02012345678" }, { "12345678", "12345678" } };
		for (String[] n : numbers) {
			// Cleared on each pass, so await cannot match the previous call's events.
			events.clear();
			voip.call(n[0]);
			await(events, 4099);
			assertEquals("sip:" + n[1] + "@" + HBSystemInfo.GetVoipAddress() + ":5060", FarEnd.dialled());
			// Refusing each call with 404 ends it before the next number is dialled.
			FarEnd.refuse(404);
			await(events, 4101);
		}
	}

	@Test
	public void releaseReasons() {
		assertEquals("被叫不可达，请按拨号规则检查号码格式", VoipService.getCallReleaseReason(404));
		assertEquals("呼叫已取消", VoipService.getCallReleaseReason(487));
		assertEquals("你无权呼叫此号码!", VoipService.getCallReleaseReason(519));
		assertEquals("呼叫被拒绝", VoipService.getCallReleaseReason(603));
		assertEquals("系统故障，请重试或和客服联系", VoipService.getCallReleaseReason(500));
	}

	@Test
	public void aProxyWithoutAHandlerLogsIn() throws Exception {
		// This proxy has no handler of its own, so its login is observed only through the
		// broadcast receiver's events.
		new VoipProxy(null).userLogin();
		// another proxy's answer runs after that login, on the same serial executor
		final List<Message> answered = new ArrayList<Message>();
		new VoipProxy(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answered.add(Message.obtain(msg));
			}
		}).answer();
		await(answered, 0);
		await(events, 4112);
	}
}
