/*
 * Activity shown as a transparent, title-less dialog that says the IM account is offline and asks
 * whether to log in again. It shares the static isShowDailog flag with MaxContactApp. The flag is
 * reset to false by either button and again in onDestroy, so it clears however the activity ends.
 * Confirming sends REPEAT_LOGIN to the app's handler and finishes the activity returned by
 * getOffLineActivity, when there is one.
 */
package com.elneren.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.call.MaxContactApp;

public class MaxOffLineDialog extends Activity {

	private Button okButton;
	private Button noButton;
	private TextView titleTextView;
	private TextView bodyTextView;
	private String title;
	private String text;
	
	private View.OnClickListener okOnClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.max_dialog);

		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		titleTextView = (TextView) findViewById(R.id.MaxDialogTitle);
		bodyTextView = (TextView) findViewById(R.id.MaxDialogBody);
		title = "离线提示";
		text = "你的IM帐号现在处于离线状态,是否重新登陆!";
		titleTextView.setText(title);
		bodyTextView.setText(text);
		okButton = (Button) findViewById(R.id.MaxDialogOk);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MaxContactApp.isShowDailog = false;
				finish();
				// maxContactApp must be non-null here; only the offline activity is checked for
				// null.
				MaxContactApp.maxContactApp.getHandler().sendEmptyMessage(MaxContactApp.REPEAT_LOGIN);
				if (MaxContactApp.maxContactApp.getOffLineActivity() != null) {
					MaxContactApp.maxContactApp.getOffLineActivity().finish();
				}
			}
		});
		noButton = (Button) findViewById(R.id.MaxDialogNo);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaxContactApp.isShowDailog = false;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		MaxContactApp.isShowDailog = false;
		super.onDestroy();
		System.out.println("~~~~~~~MaxOffLineDialog onDestroy()~~~~~~~" + MaxContactApp.isShowDailog + "~~~~~~~~~~~~~~~");
	}
}
