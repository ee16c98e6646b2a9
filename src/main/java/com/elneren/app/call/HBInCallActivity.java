/*
 * Runs the screen for one call: either a VoIP call through the VoipProxy and HBEventReceiver held
 * in static fields of HBMainScreen, or a call-back request sent through HBServiceApp. onCreate
 * reads the peer and the call kind from the intent extras, sets up the views, adds callHandler to
 * the shared receiver and starts the looping ring or ringback sound. Later call events arrive as
 * messages on callHandler, which starts or stops sound, hangs up and closes the screen. An
 * incoming call is answered or rejected from the sliding tab through onTrigger. One call record is
 * saved per call: at start for outgoing calls, and in onDestroy for incoming ones.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBRecordInfo;
import com.elneren.db.util.HBRecordUtil;
import com.elneren.services.app.HBServiceApp;
import com.elneren.voip.VoipProxy;
import com.elneren.voip.VoipService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HBInCallActivity extends Activity implements
		MaxVoipSlidingTab.OnTriggerListener, SensorEventListener {
	private static String THIS_FILE = "INCALL";
	/**
	 * A reading counts as near in onSensorChanged only if it is non-negative, below this value and
	 * below the sensor's maximum range.
	 */
	private static final float PROXIMITY_THRESHOLD = 5.0f;

	private ToneGenerator generator;
	private AudioManager m_amAudioManager;

	/**
	 * Each saveCallRecord call replaces this with a new record, so it holds the latest record
	 * saved by any instance of this screen.
	 */
	public static HBRecordInfo record;

	private LinearLayout hangButton;

	private InCallInfo inCallInfo;

	private MaxVoipScreenLocker lockOverlay;

	private boolean proximitySensorTracked = false;
	/**
	 * Makes onSensorChanged ignore the first reading it receives; after that reading the flag
	 * stays false.
	 */
	private boolean isFirstRun = true;
	private boolean isIncomingCall = false;

	private String peerPhoneNumber;
	private String peerUserName;

	/**
	 * Only message 4100 sets this. It hides the release-reason toast and marks an incoming call's
	 * record as answered.
	 */
	private boolean isCallSucc = false;
	private VoipProxy voip;
	private HBEventReceiver msgReceiver = null;

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the activity, so the UI and sound calls below run on that thread.
	 */
	private Handler callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Cases 0 and 1 both show a toast and close the screen, but only case 1 unregisters
			// the phone listener and so stops its tone.
			case 0:
				// The phone listener stays on to answer the call-back ring; off-hook stops it.
				stopSound();
				Toast.makeText(HBInCallActivity.this, "系统正在为您建立呼叫，请稍等...",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				HBPhoneListener.getPhoneListener().unregisterListener();
				stopSound();
				Toast.makeText(HBInCallActivity.this, "发起回拨请求失败!",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 4097:
				if (!voip.isOnline()) {
					voip.userLogin();
				}
				break;
			// 4098 and 4099 stop the phone listener and its tone, then start the looping sound
			// prepared by initialMediaPlayer.
			case 4098:
				HBPhoneListener.getPhoneListener().unregisterListener();
				playSound();
				break;
			case 4099:
				Log.i("---->", "out going call...");
				HBPhoneListener.getPhoneListener().unregisterListener();
				playSound();
				break;
			// Marks the call as connected, which stops the ring sound and switches the info view
			// to its talking state.
			case 4100:
				Log.i("---->", "talking...");
				stopSound();
				isCallSucc = true;
				inCallInfo.setCallState(true);
				break;
			case 4101:
				Log.i("---->", "call release...");
				stopSound();
				if (voip != null) {
					HBPhoneListener.getPhoneListener().unregisterListener();
					voip.hungup();
				}
				// The reason text is looked up from arg1 and shown only if one exists and the call
				// never connected.
				String message = VoipService.getCallReleaseReason(msg.arg1);
				if (message != null && !isCallSucc) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
							.show();
				}
				finish();
				break;
			// Ends the call like 4101 but without looking up or showing a reason.
			case 4102:
				HBPhoneListener.getPhoneListener().unregisterListener();
				stopSound();
				if (voip != null) {
					voip.hungup();
				}
				finish();
				break;
			case 4104:
				Log.i("----->", "start play remote ringback tone...");
				stopSound();
				break;
			case 4112:
				Log.i("---->", "login success");
				HBPhoneListener.getPhoneListener().unregisterListener();
				break;
			// Shows a dialog and closes the screen, so no call is attempted.
			case 4113:
				Log.i("---->", "login failed...");
				HBDialogApp.notifyDialog(HBInCallActivity.this, "确定",
						"登录失败", "与呼叫服务器的链接已经断开，无法进行呼叫");
				finish();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	protected MediaPlayer ringTonePlayer;
	private boolean isMediaPlayerInitialed = false;

	/**
	 * Picks the ringtone for an incoming call and the ringback sound otherwise, so it must run
	 * after onCreate has set isIncomingCall from the extras. The flag makes any later call do
	 * nothing.
	 */
	private void initialMediaPlayer() {
		if (!isMediaPlayerInitialed) {

			isMediaPlayerInitialed = true;
			if (isIncomingCall) {
				ringTonePlayer = MediaPlayer.create(this, R.raw.ringtone);
			} else {
				ringTonePlayer = MediaPlayer.create(this, R.raw.ringback);
			}
			ringTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
			ringTonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

				}
			});
		}
	}

	/**
	 * Does nothing until initialMediaPlayer has run. It routes sound to the speaker and loops
	 * until stopSound, and it needs m_amAudioManager, which onCreate sets just before its first
	 * call.
	 */
	private void playSound() {
		if (isMediaPlayerInitialed) {
			m_amAudioManager.setSpeakerphoneOn(true);
			this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			ringTonePlayer.setLooping(true);
			ringTonePlayer.start();
		}
	}

	/**
	 * Skips the player when there is none, but always turns the speakerphone off. That also undoes
	 * a choice made with the hands-free button.
	 */
	private void stopSound() {
		if (ringTonePlayer != null)
			ringTonePlayer.stop();
		m_amAudioManager.setSpeakerphoneOn(false);
	}

	/**
	 * Called from onDestroy. It stops and releases the player and drops the reference.
	 */
	private void uninitialMediaPlayer() {
		if (ringTonePlayer != null) {
			stopSound();
			ringTonePlayer.release();
			ringTonePlayer = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (proximitySensorTracked && !isFirstRun) {
			float distance = event.values[0];
			// For example, 3.0 against a maximum range of 5.0 is near, while 5.0 or a negative
			// value is not.
			boolean near = (distance >= 0.0f)
					&& (distance < PROXIMITY_THRESHOLD)
					&& (distance < event.sensor.getMaximumRange());
			Log.d(THIS_FILE, "Distance is now " + distance);

			boolean isValidCallState = false;

			if (isValidCallState && near) {
				lockOverlay.show();
			} else {
				lockOverlay.hide();
			}
		}
		if (isFirstRun) {
			isFirstRun = false;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Handle 0 answers through this screen's voip reference and switches the info view to talking.
	 * Handle 1 hangs up through HBMainScreen.voip, tears down the overlay and closes the screen.
	 */
	@Override
	public void onTrigger(View v, int whichHandle) {
		switch (whichHandle) {
		case 0: {
			Log.d(THIS_FILE, "We unlock");
			stopSound();
			voip.answer();
			lockOverlay.hide();
			lockOverlay.reset();
			inCallInfo.setCallState(true);
			break;
		}
		case 1: {
			Log.d(THIS_FILE, "We clear the call");
			stopSound();
			HBMainScreen.voip.hungup();
			lockOverlay.tearDown();
			finish();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Holds the hands-free button's toggle state. It starts false, with the speaker off.
	 */
	private boolean isUsingSpeaker = false;

	private boolean isVoipCall = false;

	/**
	 * If there are no extras, the screen finishes before any handler, player or audio manager is
	 * set, so onDestroy then finds msgReceiver and the player null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.in_call_main);
		lockOverlay = (MaxVoipScreenLocker) findViewById(R.id.lockerOverlay);

		lockOverlay.setActivity(this, this);

		hangButton = (LinearLayout) findViewById(R.id.takeCallUnlockerAlternate);

		inCallInfo = (InCallInfo) findViewById(R.id.inCallInfo);
		inCallInfo.setHungListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voip.hungup();
				finish();
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			finish();
		} else {

			peerUserName = bundle.getString("CALL_NAME");
			peerPhoneNumber = bundle.getString("CALL_PHONE");

			String tag = bundle.getString("CALL_FLAG");
			// An incoming call always counts as VoIP. A CALL_TYPE of "voip" also marks an outgoing
			// call as VoIP.
			if ("incoming".equals(tag)) {
				isIncomingCall = true;
				isVoipCall = true;
			}
			tag = bundle.getString("CALL_TYPE");
			if (tag != null && "voip".equals(tag)) {
				isVoipCall = true;
			}
			inCallInfo.setCallInfo(peerPhoneNumber, peerUserName);

			InitialUIControls();

			// Only a non-VoIP call starts the phone listener with its tone at full volume and asks
			// HBServiceApp, which is given callHandler, for a call-back to the peer's number.
			if (!isVoipCall) {
				HBPhoneListener.getPhoneListener().registerListener(callHandler, ToneGenerator.MAX_VOLUME);
				HBServiceApp server = new HBServiceApp(callHandler, this, false);
				String[] phones = new String[] { peerPhoneNumber };
				server.phone_call("0001", phones, "", peerUserName);
			}
			// Both references come from static fields of HBMainScreen. Once callHandler is added,
			// events from the receiver reach this screen until onDestroy removes it.
			voip = HBMainScreen.voip;
			msgReceiver = HBMainScreen.msgReceiver;
			msgReceiver.addHandler(callHandler);
			initialMediaPlayer();
			// This must be set before playSound and before any handler message that calls
			// stopSound, since both use it.
			m_amAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			playSound();
			ImageView handFreeBtn = (ImageView) findViewById(R.id.handFree_btn);

			handFreeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isUsingSpeaker = !isUsingSpeaker;
					if (isUsingSpeaker) {
						v.setBackgroundResource(R.drawable.max_call_speaker_hide_button);
					} else {
						v.setBackgroundResource(R.drawable.max_call_speaker_show_button);
					}
					m_amAudioManager.setSpeakerphoneOn(isUsingSpeaker);
				}

			});
			
			// An outgoing call is recorded now and kept in the static record field; an incoming one
			// when its screen ends, once it is known whether it was answered.
			if (!isIncomingCall) {
				saveCallRecord();
			}
		}
	}

	/**
	 * Removing callHandler first means no later receiver message reaches this destroyed screen.
	 */
	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
			msgReceiver.removeHandler(callHandler);
		}
		// Clears the name that ImInfoActivity caches before it places a call.
		MaxVoipDialPanel.cachedName = "";
		// The incoming record is saved here because isCallSucc is final only once the screen ends.
		if (isIncomingCall) {
			saveCallRecord();
		}

		uninitialMediaPlayer();
		super.onDestroy();
	}

	/**
	 * Builds a new record on each call with a timestamp in this pattern, using the default time
	 * zone, and saves it through HBRecordUtil.
	 */
	private void saveCallRecord() {
		record = new HBRecordInfo();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		record.date(date);
		if (isIncomingCall) { // 来电
			if (isCallSucc) {
				// 已接
				record.status(1);
			} else {
				// 未接
				record.status(3);
			}

		} else {
			// 呼出
			record.status(2);
		}

		record.name(peerUserName);
		record.phone(peerPhoneNumber);
		HBRecordUtil.saveRecord(record);
	}

	/**
	 * An incoming call shows the sliding overlay to answer or reject and hides the hang-up bar. An
	 * outgoing call does the reverse.
	 */
	private void InitialUIControls() {
		inCallInfo.setCallInfo(peerPhoneNumber, peerUserName);
		if (isIncomingCall) {
			lockOverlay.show();
			hangButton.setVisibility(View.GONE);
		}else{
			//去电
			lockOverlay.hide();
			hangButton.setVisibility(View.VISIBLE);
		}
	}
}
