/*
 * Lays out a bare MaxVoipSlidingTab at 400 by 80 pixels and drags its left handle with raw touch
 * events. The trigger listener must fire only after the drag has gone far enough and been
 * released, and then with handle 0.
 */
package com.elneren.app.call;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxVoipSlidingTabTest {

	@Test
	public void draggingTheLeftHandleAcrossTheTabAnswers() {
		final List<Integer> handles = new ArrayList<Integer>();
		MaxVoipSlidingTab tab = new MaxVoipSlidingTab(RuntimeEnvironment.getApplication());
		tab.setOnTriggerListener(new MaxVoipSlidingTab.OnTriggerListener() {
			public void onTrigger(View v, int whichHandle) {
				handles.add(whichHandle);
			}
		});
		tab.layout(0, 0, 400, 80);
		// The down event at x 20 lands on the left handle.
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 40, 0));
		// A move to x 150 is not yet far enough to trigger.
		assertEquals(0, handles.size());
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 260, 40, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 260, 40, 0));
		// With the drag at x 260, the release triggers exactly once.
		assertEquals(1, handles.size());
		assertEquals(0, handles.get(0).intValue());
	}
}
