/*
 * Places outgoing calls from the dial pad through CallJobs and plays the far end through FarEnd.
 * The call screen's tones, keys and hang-up are checked against what the far end sees. A call
 * refused with a SIP error code follows, and finally the call log. MaxSettingConstant.callSetting
 * is set directly before each dial to pick the route.
 */
package com.elneren.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;
import com.elneren.db.conf.HBRecordInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBRecordUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import stubs.host.Host;

/** J25: an outgoing VoIP call from the dial pad, by the call setting VoIP, then smart on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

	@Test
	public void ringsTalksAndHangsUpThenARefusedCallShowsItsReason() throws Exception {
		HBMainScreen main = CallJobs.mainScreen();
		// Dialling waits for registration, since an unregistered client does not place calls, as
		// SipRegistrationTest shows.
		Host.waitFor(() -> HBMainScreen.voip.isOnline());
		MaxSettingConstant.callSetting = MaxSettingConstant.CALL_TYPE_VOIP;
		MaxVoipDialPanel pad = CallJobs.dialPad(main);
		HBInCallActivity call = CallJobs.dial(pad, "13900000002");
		assertEquals("HBInCallActivity: | 13900000002 | 正在呼叫... | 挂断", Host.screen(call));
		Host.waitFor(() -> FarEnd.dialled() != null);
		// Under the VoIP setting, the number goes out with a 0 in front, to the VoIP server on
		// port 5060.
		assertEquals("sip:013900000002@" + HBSystemInfo.GetVoipAddress() + ":5060", FarEnd.dialled());
		// Before the answer, the call screen plays ringback.
		assertEquals(R.raw.ringback, shadowOf(call.ringTonePlayer).getSourceResId());
		assertTrue(call.ringTonePlayer.isPlaying());

		FarEnd.answer();
		Host.waitFor(() -> call.findViewById(R.id.elapsedTime).isShown());
		assertFalse(call.ringTonePlayer.isPlaying());
		// Once answered, the elapsed time shows, the ringback stops and the calling text is
		// hidden.
		assertEquals(View.GONE, call.findViewById(R.id.MaxCallingText).getVisibility());
		call.findViewById(R.id.handFree_btn).performClick();
		assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		call.findViewById(R.id.CallKeyButton).performClick();
		assertTrue(call.findViewById(R.id.CallKeysLinearLayout).isShown());
		call.findViewById(R.id.btn_5_dtmf).performClick();
		assertEquals(5, ShadowToneGenerator.getPlayedTones().get(0).type());
		// A keypad press plays its local tone and sends the digit to the far end as DTMF.
		assertEquals("5", FarEnd.dtmf());
		call.findViewById(R.id.declineCallButton).performClick();
		assertTrue(call.isFinishing());
		Host.waitFor(FarEnd::idle);

		MaxSettingConstant.callSetting = MaxSettingConstant.CALL_TYPE_INTELLIGENT;
		HBInCallActivity refused = CallJobs.dial(pad, "02012345678");
		// Under the smart setting on Wi-Fi, the call also goes over VoIP, and this number is
		// dialled as typed.
		Host.waitFor(() -> FarEnd.dialled().startsWith("sip:02012345678@"));
		FarEnd.refuse(402);
		Host.waitFor(() -> refused.isFinishing());
		// A 402 refusal closes the screen and shows its reason as a toast.
		assertEquals("余额不足，请及时充值", ShadowToast.getTextOfLatestToast());

		List<HBRecordInfo> records = HBRecordUtil.getAllRecords();
		assertEquals(2, records.size());
		for (HBRecordInfo r : records)
			assertEquals(2, r.status());
	}
}
