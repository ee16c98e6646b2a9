/*
 * Turns any received broadcast, whatever its action or extras, into a message whose what is
 * MaxContactApp.IM_BROADCAST_LOGIN, sent to the handler given at construction.
 */
package com.elneren.app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class MaxIMBroadcast extends BroadcastReceiver {
	
	private Handler handler;
	
	public MaxIMBroadcast(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Message m = new Message();
		m.what = MaxContactApp.IM_BROADCAST_LOGIN;
		handler.sendMessage(m);
	}

}
