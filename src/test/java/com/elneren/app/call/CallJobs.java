package com.elneren.app.call;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.app.main.HBMainScreen;
import com.elneren.db.conf.HBSystemInfo;

import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.host.Host;

/** The steps the call job tests share: the app up to its main screen, the dial pad tab, a dialled number. */
class CallJobs {
	/** The app started with account 10000001 (phone 13900000001) up to its main screen. */
	static HBMainScreen mainScreen() throws Exception {
		Host.setUp();
		// the phone plays the app's raw sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Host.contacts.add("张三", "13900000002");
		Host.contacts.add("李四", "13800000005");
		Host.contacts.add("Wang Wu", "13600000006");
		HBSystemInfo.setAccount("10000001");
		HBSystemInfo.setPassWord("111111");
		Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		return (HBMainScreen) Host.next();
	}

	/** Taps the bottom bar's call tab. */
	static MaxVoipDialPanel dialPad(HBMainScreen main) {
		main.findViewById(R.id.call_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return (MaxVoipDialPanel) main.getLocalActivityManager().getActivity("call");
	}

	static void press(MaxVoipDialPanel pad, String keys) {
		for (char c : keys.toCharArray())
			pad.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
	}

	/** Clears the number, keys it in and taps dial: the in-call screen. */
	static HBInCallActivity dial(MaxVoipDialPanel pad, String number) {
		pad.findViewById(R.id.num_delete).performLongClick();
		press(pad, number);
		pad.findViewById(R.id.begin_dial).performClick();
		return (HBInCallActivity) Host.next();
	}

	/** Drags a handle of the in-call locker's sliding tab across it with touch events: 0 answers, 1 declines. */
	static void slide(HBInCallActivity call, int handle) {
		View tab = ((MaxVoipScreenLocker) call.findViewById(R.id.lockerOverlay)).getChildAt(0);
		int[] at = new int[2];
		tab.getLocationInWindow(at);
		float y = at[1] + tab.getHeight() / 2f, left = at[0] + 5, right = at[0] + tab.getWidth() - 5;
		float from = handle == 0 ? left : right, to = handle == 0 ? right : left;
		View root = call.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
	}
}
