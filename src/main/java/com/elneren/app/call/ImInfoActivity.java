/*
 * Shows one IM contact's profile and leads from it to chat, a call or an SMS. The contact comes in
 * as jid, name and signer extras. The part of jid before the first "@" is shown as the user name
 * and used as the number to call or text. While this screen exists it is registered with
 * MaxContactApp.maxContactApp, and onDestroy clears that registration.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.sms.HBCreateComMessageApp;

public class ImInfoActivity extends Activity {
	private String jid;
	private TextView userNameTextView;
	private TextView nameTextView;
	private TextView signerTextView;
	private String name;
	private String signer;
	// 返回按钮
	private Button returnButton;
	// 直接聊天按钮
	private Button toChatActivityButton;
	// 呼叫按钮
	private Button imToCall;
	private Button toSMS;
	private ImageView imInfoHeadImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_info_layout);
		Intent intent = getIntent();
		jid = intent.getStringExtra("jid");
		name = intent.getStringExtra("name");
		signer = intent.getStringExtra("signer");
		returnButton = (Button) findViewById(R.id.ImInfoReturnButton);
		returnButton.setOnClickListener(returnButtonOnClick);
		toChatActivityButton = (Button) findViewById(R.id.ImInfoOnClickChat);
		toChatActivityButton.setOnClickListener(toChatOnClick);
		userNameTextView = (TextView) findViewById(R.id.ImInfoUserName);
		nameTextView = (TextView) findViewById(R.id.ImInfoName);
		signerTextView = (TextView) findViewById(R.id.ImInfoSigner);
		imInfoHeadImageView = (ImageView) findViewById(R.id.ImInfoHeadImageView);
		MaxContactApp.maxContactApp.setImInfoActivity(this);
		updateHeadImageView();
		// jid must contain "@". Without it, indexOf returns -1 and subSequence throws. For
		// example, "1001@host" gives "1001".
		userNameTextView.setText(jid.subSequence(0, jid.indexOf("@")));
		nameTextView.setText(name);
		signerTextView.setText(signer);

		imToCall = (Button) findViewById(R.id.ImInfoCall);
		imToCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String callId = jid.subSequence(0, jid.indexOf("@"))
						.toString();
				// The dial panel reads this cached name, and HBInCallActivity resets it in
				// onDestroy.
				MaxVoipDialPanel.cachedName = name;
				MaxVoipDialPanel.makeOutgoingCall(ImInfoActivity.this, callId,
						MaxSettingConstant.callSetting);
			}
		});
		toSMS = (Button) findViewById(R.id.ImInfoSMS);
		// The chat and SMS buttons close this screen after starting the next one. The call button
		// leaves it open.
		toSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String callId = jid.subSequence(0, jid.indexOf("@"))
						.toString();
				Intent intent = new Intent();
				intent.putExtra("IM_NAME", nameTextView.getText().toString());
				intent.putExtra("IM_PHONE", callId);
				intent.setClass(ImInfoActivity.this,
						HBCreateComMessageApp.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MaxContactApp.maxContactApp.setImInfoActivity(null);
	}

	/**
	 * Looks up jid's contact in the roster and lets MaxContactApp set its status image. A
	 * RemoteException is only logged, and the image stays as it was.
	 */
	public void updateHeadImageView() {
		try {
			MaxContactApp.maxContactApp.setStatusHeadImage(
					MaxContactApp.maxContactApp.getmRoster().getContact(jid),
					imInfoHeadImageView);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chat screen gets the full jid, while the call and SMS buttons get only the part before
	 * "@".
	 */
	private View.OnClickListener toChatOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ImInfoActivity.this, MaxImChatActivity.class);
			intent.putExtra("ChatId", jid);
			startActivity(intent);
			finish();
		}
	};
	private View.OnClickListener returnButtonOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};
}
