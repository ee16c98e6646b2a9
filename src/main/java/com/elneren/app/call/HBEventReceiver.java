/*
 * Each intent with the matching action is mapped, by its "type" and "event" extras, to a Message
 * with a fixed what code and status text. Callers manage the handler list with addHandler and
 * removeHandler. Each dispatch sends every non-null handler its own copy, and unrecognised type or
 * event values produce no message.
 */
package com.elneren.app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Turns "com.elneren.pjsvc.indication" broadcasts into Handler messages sent to every registered
 * handler.
 */
public class HBEventReceiver extends BroadcastReceiver {

	private static final String ACTION_PJSVC_INDICATION = "com.elneren.pjsvc.indication";
	/**
	 * These values become Message.what for receiving handlers. Call events use the values from
	 * 4098 up, and registration events use 4112 and 4113.
	 */
	private static final int CALL_INCOMING = 4098;
	private static final int CALL_OUTGOING = 4099;
	private static final int CALL_TALKING = 4100;
	private static final int CALL_IDLE = 4101;
	private static final int CALL_MEDIA_START = 4104;
	private static final int REGIST_ONLINE = 4112;
	private static final int REGIST_OFFLINE = 4113;
	
	/**
	 * A list is used, so adding the same handler twice delivers each message twice. removeHandler
	 * drops only one occurrence.
	 */
	private ArrayList<Handler> handlers = new ArrayList<Handler>();

	public void addHandler(Handler handler){
		handlers.add(handler);
	}
	
	public void removeHandler(Handler handler){
		handlers.remove(handler);
	}
	/**
	 * Holds the most recently built message, and each matching branch replaces it before
	 * dispatching.
	 */
	private Message msg;
	private void dispatchMessage(Message msg){
		if(msg==null){
		return;
		}
		for(int i = 0; i < handlers.size(); i++){
			Handler handler = handlers.get(i);
			if(handler!=null){
				// Each handler gets a separate Message, because one Message object cannot sit in
				// several handler queues at once.
				Message copyMsg = new Message();
			    copyMsg.copyFrom(msg);
			    handler.sendMessage(copyMsg);
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// When the action matches, the extras must contain "type" and "event", because their
		// values are compared with equals directly.
		if(intent.getAction().equals(ACTION_PJSVC_INDICATION)){
			if(intent.getExtras().getString("type").equals("call-event")){
				if(intent.getExtras().getString("event").equals("incoming")){
					msg = new Message();
					msg.what = CALL_INCOMING;
					// Only incoming carries a value from the intent, the callee string. The other
					// call events carry fixed status text.
					msg.obj = intent.getExtras().getString("callee");
					dispatchMessage(msg);
				}else
				if(intent.getExtras().getString("event").equals("talking")){
					msg = new Message();
					msg.what = CALL_TALKING;
					msg.obj = "正在通话";
					dispatchMessage(msg);
				}else
				if(intent.getExtras().getString("event").equals("idle")){
					msg = new Message();
					msg.what = CALL_IDLE;
					msg.obj = "挂断电话";
					// idle also carries the integer "code" extra in arg1, and getInt yields 0 when
					// it is absent.
					msg.arg1 = intent.getExtras().getInt("code"); 
					dispatchMessage(msg);
					
				}else
				if(intent.getExtras().getString("event").equals("outgoing")){	
					msg = new Message();
					msg.what = CALL_OUTGOING;
					msg.obj = "正在呼叫";
					dispatchMessage(msg);
				}else
				if(intent.getExtras().getString("event").equals("on_start_media")){
					msg = new Message();
					msg.what = CALL_MEDIA_START;
					msg.obj = "媒体放音";
					dispatchMessage(msg);
				}
			}else
			if(intent.getExtras().getString("type").equals("regist-event")){
				if(intent.getExtras().getString("event").equals("online")){
					msg = new Message();
					msg.what = REGIST_ONLINE;
					msg.obj = "登录成功";
					dispatchMessage(msg);
				}else
					if(intent.getExtras().getString("event").equals("offline")){
						msg = new Message();
						msg.what = REGIST_OFFLINE;
						msg.obj = "登录失败，处于离线状态!";
						dispatchMessage(msg);
					}
			}
		}
	}
	
}
