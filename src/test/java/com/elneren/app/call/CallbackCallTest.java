/*
 * Checks a call-back call. Dialling in call-back mode sends a callback request and closes the
 * in-call screen, and when the server's call rings, the Telecom shadow records that it was
 * accepted. The smart mode with Wi-Fi off then also goes by call-back instead of a VoIP dial.
 * Telecom.accepted is static and is read as an absolute count.
 */
package com.elneren.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.host.Host;

/** J26: a call-back call (5/0001) by the call setting call-back, then smart off Wi-Fi; the call-back ring is answered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallbackCallTest.Telecom.class)
public class CallbackCallTest {

	/** The phone's telecom service, counting the ringing calls it was told to accept. */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		/**
		 * The test expects exactly one acceptance, so it must start at zero.
		 */
		static int accepted;

		@Implementation
		protected void acceptRingingCall() {
			accepted++;
		}
	}

	@Test
	public void serverCallsBackAndTheRingIsAnswered() throws Exception {
		HBMainScreen main = CallJobs.mainScreen();
		// The VoIP client must be online before dialling.
		Host.waitFor(() -> HBMainScreen.voip.isOnline());
		MaxSettingConstant.callSetting = MaxSettingConstant.CALL_TYPE_CALLBACK;
		MaxVoipDialPanel pad = CallJobs.dialPad(main);
		HBInCallActivity call = CallJobs.dial(pad, "13900000002");
		Host.waitFor(() -> call.isFinishing());
		assertEquals("系统正在为您建立呼叫，请稍等...", ShadowToast.getTextOfLatestToast());
		// Callback records are account|own phone|dialled number.
		assertEquals(Arrays.asList("10000001|13900000001|13900000002"), Backend.records("callback"));

		TelephonyManager phone = (TelephonyManager) Host.app.getSystemService(Context.TELEPHONY_SERVICE);
		// The first ring is accepted; a later ring from another number while off hook is not, so
		// the count stays 1.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "02088888888");
		assertEquals(1, Telecom.accepted);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "02088888888");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000005");
		assertEquals(1, Telecom.accepted);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		// With Wi-Fi off, smart mode sends a second callback request, and FarEnd.dialled stays
		// null because no VoIP call is placed.
		Host.wifi(false);
		MaxSettingConstant.callSetting = MaxSettingConstant.CALL_TYPE_INTELLIGENT;
		HBInCallActivity smart = CallJobs.dial(pad, "13800000005");
		Host.waitFor(() -> smart.isFinishing());
		assertEquals("10000001|13900000001|13800000005", Backend.records("callback").get(1));
		assertNull(FarEnd.dialled());
	}
}
