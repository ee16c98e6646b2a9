/*
 * Wraps a Handler that turns messages into HBDialogApp dialogs or finishes the given Activity, so
 * code can post a message whose obj is the text to show.
 */
package com.elneren.app.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elneren.app.R;
import com.elneren.app.util.HBDialogApp;

public class HBShowDialogInfo {

	private Context context;
	private boolean isReturn;
	public HBShowDialogInfo(Context context,boolean is_return){
		this.context = context;
		this.isReturn = is_return;
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows an OK dialog and what 1 shows a Back dialog, each with msg.obj as a
			// String; 3 and 4 finish the context, which must be an Activity.
			switch (msg.what) {
			case 0:
				// With isReturn set, the dialog receives this handler, so it can post back to it.
				if(isReturn){
					HBDialogApp.simpleDialog(context, handler, 0, R.string.dialog_title, (String) msg.obj, R.string.button_ok, 0);
				}else {
					HBDialogApp.simpleDialog(context, null, 0, R.string.dialog_title, (String) msg.obj, R.string.button_ok, 0);
				}
				
				HBDialogApp.destoryDialog();
				if(!Thread.currentThread().isInterrupted()){
					Thread.currentThread().interrupt();
				}
				break;
			case 1:
				HBDialogApp.simpleDialog(context, null, 0, R.string.dialog_title, (String) msg.obj, 0, R.string.button_back);
				HBDialogApp.destoryDialog();
				if(!Thread.currentThread().isInterrupted()){
					Thread.currentThread().interrupt();
				}
				break;
			case 3:
			case 4:
				((Activity)context).finish();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		};
	};
}
