/*
 * RelativeLayout that places a MaxVoipSlidingTab along its bottom edge and passes the tab's
 * listener and reset through to it. Because it is clickable, it consumes the touches that reach it
 * instead of letting them fall to views beneath. tearDown hides it and drops the listener, so a
 * late drag fires nothing.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The in-call lock overlay (layout in_call_main, id lockerOverlay): while shown it takes every touch
 * and offers only its sliding tab (0 answer, 1 decline) at the bottom.
 */
public class MaxVoipScreenLocker extends RelativeLayout {
	private MaxVoipSlidingTab slidingTab;

	public MaxVoipScreenLocker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;
		slidingTab = new MaxVoipSlidingTab(context);
		// The tab is 64dp high, 16dp in from each side and 48dp above the bottom. On a density-2
		// screen that is 128px high, 32px in and 96px up.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * density));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		int margin = (int) (16 * density);
		lp.setMargins(margin, 0, margin, 3 * margin);
		addView(slidingTab, lp);
	}

	public void setActivity(Activity activity, MaxVoipSlidingTab.OnTriggerListener listener) {
		slidingTab.setOnTriggerListener(listener);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void reset() {
		slidingTab.reset();
	}

	public void tearDown() {
		hide();
		slidingTab.setOnTriggerListener(null);
	}
}
