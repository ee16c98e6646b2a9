package com.elneren.app.call;

import android.content.Context;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elneren.app.util.HBDefine;
import com.elneren.project.im.MaxApplication;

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
	 * Starts listening and plays a repeating tone. volume sets the tone volume only if no
	 * HBRingPlayer exists yet.
	 */
	public void registerListener(Handler handler, int volume) {
		telMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		HBRingPlayer.getPlayer(volume).play();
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
		switch (state) {
		// A ringing call is answered through TelecomManager and reported to the handler as
		// message 15. Failures are only logged.
		case TelephonyManager.CALL_STATE_RINGING:
			try {
				((TelecomManager) MaxApplication.getInstance().getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
				handler.sendEmptyMessage(HBDefine.NOTIFY_CALL_RINGING);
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
}
