package com.elneren.app.call;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.elneren.project.im.MaxApplication;

import java.lang.reflect.Method;

/**
 * A single shared listener. registerListener must run before any call-state callback, because that
 * is where handler is set.
 */
public class HBPhoneListener extends PhoneStateListener {
	private Handler handler;
	private TelephonyManager telMgr = (TelephonyManager) MaxApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	private static HBPhoneListener listener;

	private HBPhoneListener() {

	}

	public static HBPhoneListener getPhoneListener() {
		if (listener == null)
			listener = new HBPhoneListener();
		return listener;
	}

	/**
	 * Starts listening and plays a repeating tone. vedio sets the tone volume only if no
	 * HBRingPlayer exists yet.
	 */
	public void registerListener(Handler handler, int vedio) {
		telMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		HBRingPlayer.getPlayer(vedio).play();
		this.handler = handler;
	}

	/**
	 * Stops both the call-state listening and the tone.
	 */
	public void unregisterListener() {
		telMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
		HBRingPlayer.getPlayer(0).stop();
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		ITelephony iTelephony = telephony();
		switch (state) {
		// A ringing call is answered through the hidden interface and reported to the handler as
		// message 15. Failures are only logged.
		case TelephonyManager.CALL_STATE_RINGING:
			try {
				iTelephony.answerRingingCall();
				handler.sendEmptyMessage(15);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// Once off-hook, the listening and the tone stop.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			unregisterListener();
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

	// Obtains the hidden ITelephony interface through reflection
	private ITelephony telephony() {
		Method method = null;
		ITelephony iTelephony = null;
		Class<TelephonyManager> telManager = TelephonyManager.class;
		try {
			// Returns null if the method cannot be reached. onCallStateChanged then fails inside
			// its try block and only logs.
			method = telManager.getDeclaredMethod("getITelephony", null);
			method.setAccessible(true);
			iTelephony = (ITelephony) method.invoke(telMgr, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iTelephony;
	}
}
