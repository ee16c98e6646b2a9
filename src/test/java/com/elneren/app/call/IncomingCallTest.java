/*
 * Plays a SIP far end through FarEnd against the main screen's VoIP client. Incoming calls open
 * HBInCallActivity, where CallJobs.slide answers with handle 0 or declines with handle 1.
 * FarEnd.status reports the final SIP response of each call by its index.
 */
package com.elneren.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;
import com.elneren.db.util.HBRecordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/** J27: an incoming VoIP call on the main screen, answered or declined on the slide; busy gets 486. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	@Test
	public void slideAnswersWhileASecondCallIsBusyThenSlideDeclines() throws Exception {
		CallJobs.mainScreen();
		// Calls are placed only after registration, since an unregistered client answers 480, as
		// SipRegistrationTest shows.
		Host.waitFor(() -> HBMainScreen.voip.isOnline());
		FarEnd.call("13900000002");
		HBInCallActivity call = (HBInCallActivity) Host.next();
		assertEquals("HBInCallActivity: | 张三 | 13900000002 | 正在呼叫...", Host.screen(call));
		assertTrue(call.findViewById(R.id.lockerOverlay).isShown());
		assertEquals(R.raw.ringtone, shadowOf(call.ringTonePlayer).getSourceResId());
		assertTrue(call.ringTonePlayer.isPlaying());

		CallJobs.slide(call, 0);
		Host.waitFor(() -> call.findViewById(R.id.elapsedTime).isShown());
		assertFalse(call.findViewById(R.id.lockerOverlay).isShown());
		assertFalse(call.ringTonePlayer.isPlaying());
		// Status 200 means the far end sees the call answered.
		Host.waitFor(() -> FarEnd.status(0) == 200);

		FarEnd.call("13800000005");
		// A second call while one is in progress is refused with 486, and the first call's screen
		// stays open.
		Host.waitFor(() -> FarEnd.status(1) == 486);
		Host.idleFor(200);
		assertFalse(call.isFinishing());
		FarEnd.hangup();
		// Hanging up at the far end closes the call screen.
		Host.waitFor(() -> call.isFinishing());

		FarEnd.call("13600000006");
		HBInCallActivity declined = (HBInCallActivity) Host.next();
		CallJobs.slide(declined, 1);
		assertTrue(declined.isFinishing());
		Host.waitFor(() -> FarEnd.status(0) == 603);
		// the answered call is recorded as 已接 (1), the declined one as 未接 (3)
		assertEquals("[1, 3]", HBRecordUtil.getAllRecords().stream().map(r -> r.status()).sorted().toList().toString());
	}
}
