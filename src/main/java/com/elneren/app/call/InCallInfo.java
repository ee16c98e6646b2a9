/*
 * A call screen panel that shows the remote party's name and number, swaps a calling label for a
 * running call timer once the call is talking, and holds a keypad that can be shown or hidden. The
 * constructor inflates the layout into this view, and onFinishInflate then looks up those children
 * and wires the keypad. Each key press sends its symbol through HBMainScreen.voip and plays a
 * matching local tone from a ToneGenerator that is created on first use and released on detach.
 * Callers set the decline action with setHungListener and fill in the party with setCallInfo.
 */
package com.elneren.app.call;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;

public class InCallInfo extends FrameLayout{
	private Context context;
	private TextView remoteName ;
    private TextView remotePhoneNumber ;
    private TextView callingText;
    private Chronometer elapsedTime;
    private Button declineCallButton;
    private LinearLayout takeCall ;
    private int colorConnected;
    
    private LinearLayout callKeysLayout ;
	private ImageButton callKeyButton ;
	/**
	 * Slots 0-9 hold the digit keys, 10 the star key and 11 the sharp key; loadDtmfButtons fills
	 * every slot, and each id must exist in the layout or the listener loop hits a null.
	 */
	private Button[] mNumbers = new Button[12];
	String remoteUri = "";
	private ToneGenerator generator;

	public InCallInfo(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		this.context = aContext;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.in_call_info, this, true);
		
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		remoteName = (TextView) findViewById(R.id.name);
		elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        // The timer stays hidden until setCallState(true) shows it in place of the calling text.
        elapsedTime.setVisibility(View.GONE);
        remotePhoneNumber = (TextView) findViewById(R.id.phoneNumber);
        callingText = (TextView) findViewById(R.id.MaxCallingText);
        colorConnected = Color.parseColor("#99CE3F");
        takeCall = (LinearLayout) findViewById(R.id.takeCallUnlockerAlternate);
        declineCallButton = (Button) findViewById(R.id.declineCallButton);
        
        callKeyButton = (ImageButton) findViewById(R.id.CallKeyButton);
        callKeysLayout = (LinearLayout) findViewById(R.id.CallKeysLinearLayout);
        
        callKeyButton.setOnClickListener(callKeyButtonOnClick);
        loadDtmfButtons();
	}
	
	private OnClickListener callKeyButtonOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// isShown is also false when an ancestor is hidden; the layout is switched to the
			// opposite state and the button background is swapped to match.
			if(callKeysLayout.isShown()){
				callKeysLayout.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.max_call_keys_show_button);
			}else{
				callKeysLayout.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.max_call_keys_hide_button);
			}
			
		}
	};
	
	private void loadDtmfButtons() {
		mNumbers[0]= (Button) findViewById(R.id.btn_0_dtmf);
		mNumbers[1]= (Button) findViewById(R.id.btn_1_dtmf);
		mNumbers[2]= (Button) findViewById(R.id.btn_2_dtmf);
		mNumbers[3]= (Button) findViewById(R.id.btn_3_dtmf);
		mNumbers[4]= (Button) findViewById(R.id.btn_4_dtmf);
		mNumbers[5]= (Button) findViewById(R.id.btn_5_dtmf);
		mNumbers[6]= (Button) findViewById(R.id.btn_6_dtmf);
		mNumbers[7]= (Button) findViewById(R.id.btn_7_dtmf);
		mNumbers[8]= (Button) findViewById(R.id.btn_8_dtmf);
		mNumbers[9]= (Button) findViewById(R.id.btn_9_dtmf);
		mNumbers[10]= (Button) findViewById(R.id.btn_star_dtmf);
		mNumbers[11]= (Button) findViewById(R.id.btn_sharp_dtmf);
		for(int i = 0 ; i < mNumbers.length ; i++){
			mNumbers[i].setOnClickListener(numbersOnClick);
		}
	}
	
	private OnClickListener numbersOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Button clickButton = (Button)v;
			String currentStr = clickButton.getText().toString();
			// The symbol comes from the first character of the button label, not from the array
			// index, so each label must be non-empty; it is sent to the call before the local tone
			// starts.
			HBMainScreen.voip.sendDtmf(currentStr.substring(0, 1));
			// Each symbol maps to the ToneGenerator DTMF constant with the same value, so '5'
			// plays tone 5 and '#' plays tone 11; any other first character is still sent but
			// plays nothing.
			switch (currentStr.charAt(0)) {
			case '0':{
				startSing(0);
			}
				break;
			case '1':{
				startSing(1);
			}
				break;
			case '2':{
				startSing(2);
			}
				break;
			case '3':{
				startSing(3);
			}
				break;
			case '4':{
				startSing(4);
			}
				break;
			case '5':{
				startSing(5);
			}
				break;
			case '6':{
				startSing(6);
			}
				break;
			case '7':{
				startSing(7);
			}
				break;
			case '8':{
				startSing(8);
			}
				break;
			case '9':{
				startSing(9);
			}
				break;
			case '*':{
				startSing(10);
			}	
				break;
			case '#':{
				startSing(11);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * toneType is passed straight through to the generator, so 10 plays the DTMF star tone. The
	 * generator is created on the first press and then reused until the view is detached. Its
	 * volume is 14 on a 0-100 scale, and each tone lasts 300 ms.
	 */
	private void startSing(int toneType) {
			if (this.generator == null){
				this.generator = new ToneGenerator(AudioManager.STREAM_MUSIC, 14);
			}
			this.generator.startTone(toneType, 300);
	}

	/** The call screen is closing: the keypad's generator is released. */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.generator != null) {
			this.generator.release();
			this.generator = null;
		}
	}
	
	public void setHungListener(OnClickListener hungListener){
		// The hang-up action comes from the caller, and a later call replaces the earlier
		// listener.
		declineCallButton.setOnClickListener(hungListener);
	}
	
	public void setCallInfo(String phoneNumber , String name){
		remoteName.setText(name);
        remotePhoneNumber.setText(phoneNumber);
	}
	
	public void setCallState(boolean now_talking_state){
		// Only true is acted on; false leaves every view as it is, so the timer is never stopped
		// here.
		if(now_talking_state){
			Log.i("-->", "now talking state...");
			updateElapsedTimer();
	        takeCall.setVisibility(View.VISIBLE);
	        declineCallButton.setVisibility(View.VISIBLE);
	        invalidate();
		}
	}

	private void updateElapsedTimer() {
		this.callingText.setVisibility(View.GONE);
        this.elapsedTime.setVisibility(View.VISIBLE);
        // The base is set to now, so the chronometer counts from zero at the moment the call
        // starts talking; a second setCallState(true) restarts it from zero.
        this.elapsedTime.setBase(SystemClock.elapsedRealtime());
        this.elapsedTime.start();
        this.elapsedTime.setTextColor(this.colorConnected);
	}

}
