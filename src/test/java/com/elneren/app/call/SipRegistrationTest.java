/*
 * Uses FarEnd as SIP registrar and caller to check how the main screen's VoIP client behaves when
 * registration is first refused with 403 and then allowed.
 */
package com.elneren.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.elneren.app.main.HBMainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

/** J23: the main screen registers with the SIP server; a refused registration shows a toast. */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

	@Test
	public void refusedRegistrationToastsLeavesCallsOutAndANextVoipCallRegistersAgain() throws Exception {
		FarEnd.registrar(403);
		HBMainScreen main = CallJobs.mainScreen();
		Host.waitFor(() -> "登录到呼叫服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(HBMainScreen.voip.isOnline());

		FarEnd.call("13900000002");
		// While unregistered, an incoming call is answered 480 and no call screen opens.
		Host.waitFor(() -> FarEnd.status(0) == 480);
		assertNull(shadowOf(Host.app).getNextStartedActivity());

		FarEnd.registrar(200);
		MaxSettingConstant.callSetting = MaxSettingConstant.CALL_TYPE_VOIP;
		// Even with registration now allowed, this outgoing VoIP call is not placed. A toast asks
		// the user to try again, nothing is dialled, and the client registers in the background.
		CallJobs.dial(CallJobs.dialPad(main), "13900000002");
		assertEquals("您与呼叫服务器的连接已经断开，正在为您重新连接。请稍后重新发起呼叫。", ShadowToast.getTextOfLatestToast());
		assertNull(FarEnd.dialled());
		Host.waitFor(() -> HBMainScreen.voip.isOnline());
		Host.idleFor(300);
		// After registering, no newer toast has replaced that one.
		assertEquals("您与呼叫服务器的连接已经断开，正在为您重新连接。请稍后重新发起呼叫。", ShadowToast.getTextOfLatestToast());
	}
}
