/*
 * Activity shown as a transparent, title-less dialog that asks whether to leave the app, with its
 * title and message taken from string resources. Confirming closes the dialog, sends message 0 to
 * the static handle, clears HBContactManage data, and finishes the activity held in the static
 * context field. Both static fields are set from outside this class. A null handle is skipped, and
 * a null context or a failed cast is caught.
 */
package com.elneren.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBContactManage;

public class MaxExitDialog extends Activity {

	private Button okButton;
	private Button noButton;
	private TextView titleTextView;
	private TextView bodyTextView;
	private String title;
	private String text;
	public static Handler handle;
	public static Context context;
	
	private View.OnClickListener okOnClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.max_dialog);

		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		titleTextView = (TextView) findViewById(R.id.MaxDialogTitle);
		bodyTextView = (TextView) findViewById(R.id.MaxDialogBody);
		title = getResources().getString(R.string.exit_app);
		text = getResources().getString(R.string.exit_msg);
		titleTextView.setText(title);
		bodyTextView.setText(text);
		okButton = (Button) findViewById(R.id.MaxDialogOk);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish only schedules this activity's closing, so the steps below still run.
				finish();
				
				if(handle!=null){
					handle.sendEmptyMessage(0);
				}
				try{
					HBContactManage.clearData();
				}catch(Exception e){
					
				}
				
				try{
					((Activity)context).finish();
				}
				catch(Exception e){
					
				}
				
			}
		});
		noButton = (Button) findViewById(R.id.MaxDialogNo);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
