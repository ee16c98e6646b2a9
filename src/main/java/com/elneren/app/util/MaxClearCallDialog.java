/*
 * Activity shown as a transparent, title-less dialog that asks whether to clear all call records.
 * On confirm it shows a progress dialog through HBDialogApp. A background thread then deletes each
 * entry of the shared HBRecordScreen list from the record store by its "phone" value, clears the
 * system call log, and posts DEL_CALL_RECORDS_FINISH to that screen's handler.
 * HBRecordScreen.hbRecordScreen must be set before the OK button is pressed.
 */
package com.elneren.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.main.HBRecordScreen;
import com.elneren.db.util.HBRecordUtil;

public class MaxClearCallDialog extends Activity {
	private Button okButton;
	private Button noButton;
	private TextView titleTextView;
	private TextView bodyTextView;
	HBRecordScreen context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.max_dialog);
		context = HBRecordScreen.hbRecordScreen;
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		titleTextView = (TextView) findViewById(R.id.MaxDialogTitle);
		bodyTextView = (TextView) findViewById(R.id.MaxDialogBody);
		titleTextView.setText("提示");
		bodyTextView.setText("是否清空所有通话记录！");
		okButton = (Button) findViewById(R.id.MaxDialogOk);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				HBDialogApp.responsionDialog(context,R.string.respon_title,
						"正在删除通话记录，请稍候...");
				
				new Thread(new Runnable(){
					
					@Override
					public void run() {
						String whereId[] = { "phone" };
						// Index 0 is removed after each delete, so the loop drains the list front
						// to back; three entries take three passes.
						while(context.list.size()>0){
							String whereV[] = {(String) context.list.get(0).get("phone")};
							HBRecordUtil.deleteRecord(whereId, whereV);
							context.list.remove(0);
						}
						HBRecordUtil.delAllSystemCallRecord(context);
						Message msg  = context.handler.obtainMessage();
						msg.arg1 = HBRecordScreen.DEL_CALL_RECORDS_FINISH;
						context.handler.sendMessage(msg);
						
					}
					
				}).start();
				// The dialog closes at once, without waiting for the thread; completion is
				// reported only through the handler message.
				finish();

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
