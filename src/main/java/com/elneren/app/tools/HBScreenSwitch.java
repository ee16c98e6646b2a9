/*
 * Static helpers for moving between screens, either by placing a child activity's view into a
 * FrameLayout of an ActivityGroup or by starting a separate activity. Shared static fields hold
 * the last embedded view, a context for dismissContext, and a handler that other code can fetch.
 */
package com.elneren.app.tools;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneren.app.HBDebugInfo;
import com.elneren.app.R;
import com.elneren.app.main.HBAccountScreen;
import com.elneren.app.main.HBRecordScreen;
import com.elneren.app.main.HBSMSScreen;
import com.elneren.app.main.HBSystemScreen;
import com.elneren.db.conf.HBSystemInfo;

public class HBScreenSwitch {

	private static Context context;
	private static Handler handler;
	private static View load_view;

	public static String getAccountPsw() {
		// Joins account and password with a comma, so "user1" and "pw1" give "user1,pw1".
		return HBSystemInfo.getAccount() + "," + HBSystemInfo.getPassWord();
	}

	/**
	 * 切换标签
	 * 
	 */
	public static void showScreen(Context context, Class<?> descClass, FrameLayout middlemodel, String activityId, String title) {
		// context must be an ActivityGroup; activityId names the local activity, and CLEAR_TOP reuses
		// an existing entry with that target.
		load_view = ((ActivityGroup) context). getLocalActivityManager().startActivity
				(activityId, new Intent(context, descClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		// title must not be null, and an empty title leaves the center_text view unchanged.
		if (!title.equals("")) {
			((TextView) load_view.findViewById(R.id.center_text)).setText(title);
		}
		load_view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.mid_animation));
		// The old content is removed before the new decor view is added, so the frame shows one
		// screen at a time.
		middlemodel.removeAllViews();
		middlemodel.addView(load_view);
		middlemodel.requestFocus();
	}
	
	//设置跳转到指定screen
	public static void showSpecifyScreen(Context context, Class<?> descClass, FrameLayout middlemodel, String activityId, String title,Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, descClass);
		intent.putExtras(bundle);
		// Works like showScreen, but the intent carries the given extras to the started activity.
		load_view = ((ActivityGroup) context). getLocalActivityManager().startActivity
				(activityId, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		if (!title.equals("")) {
			((TextView) load_view.findViewById(R.id.center_text)).setText(title);
		}
		load_view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.mid_animation));
		middlemodel.removeAllViews();
		middlemodel.addView(load_view);
		middlemodel.requestFocus();
	}

	/**
	 * 切换Activity
	 * 
	 */
	public static void switchActivity(Context context, Class<?> descClass,Bundle bundle) {
		Class<?> mClass = context.getClass();
		// Nothing happens when the current activity is already of the target class.
		if(mClass!=descClass){
			//如果是相同对象，共有部分不用finish(),不同情况下则要销毁原来的界面
			if (mClass == HBSMSScreen.class || mClass == HBRecordScreen.class || mClass == HBAccountScreen.class || mClass == HBSystemScreen.class) {
				// The current screen is finished only when both it and the target are among the
				// four tab screens; any other current screen stays open underneath.
				if (descClass == HBSMSScreen.class || descClass == HBRecordScreen.class || descClass == HBAccountScreen.class || descClass == HBSystemScreen.class) {
					((Activity) context).finish();
				}
			}
			
			try {                                                
				Intent intent = new Intent();
				intent.setClass(context, descClass);
				// A null bundle just starts the activity with no extras.
				if(bundle!=null){
					intent.putExtras(bundle);
				}
				((Activity)context).startActivityForResult(intent, 0);
			} catch (Exception e) {
				Log.e("switchActivity", e.toString());
				HBDebugInfo.showDebug("tag--------------------------->", "erro");
			}
		}
	}

	/**
	 * 销毁当前activity
	 * */
	public static void dismissContext() {
		// Finishes whatever context setContext last stored, which must be an Activity.
		if (context != null) {
			((Activity) context).finish();
		}
	}

	public static void setContext(Context context) {
		HBScreenSwitch.context = context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static void setHandler(Handler handler) {
		HBScreenSwitch.handler = handler;
	}
}
