/*
 * Custom View whose touch handling and drawing share one state. grabbed names the handle in hand
 * (-1 for none), offset is how far it has moved, and triggered latches once the listener has
 * fired. reset() clears all three and redraws, and ACTION_DOWN calls it first, so every gesture
 * starts clean.
 */
package com.elneren.app.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles: 0 on the left (answer) and 1 on the right (decline). Dragging a handle
 * more than half the bar's width towards the other side fires onTrigger once; the handle then stays
 * where it is until reset(). A drag that stops short springs back.
 */
public class MaxVoipSlidingTab extends View {

	public interface OnTriggerListener {
		void onTrigger(View v, int whichHandle);
	}

	private OnTriggerListener listener;
	private int grabbed = -1;
	private float downX;
	private float offset;
	private boolean triggered;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public MaxVoipSlidingTab(Context context) {
		super(context);
		paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	public void reset() {
		grabbed = -1;
		offset = 0;
		triggered = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		int handleWidth = getWidth() / 4;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			// Each handle covers a quarter of the width at its own end. On a 400px bar, x < 100
			// grabs 0 and x > 300 grabs 1. A touch in the middle returns false, so the rest of
			// that gesture is not delivered here.
			grabbed = x < handleWidth ? 0 : (x > getWidth() - handleWidth ? 1 : -1);
			downX = x;
			return grabbed != -1;
		case MotionEvent.ACTION_MOVE:
			if (grabbed != -1 && !triggered) {
				// Handle 0 can only move right and handle 1 only left, and backward drags clamp to
				// 0. On a 400px bar the pull must pass 200px to fire, and further moves are
				// ignored once triggered.
				offset = grabbed == 0 ? Math.max(0, x - downX) : Math.min(0, x - downX);
				if (Math.abs(offset) > getWidth() / 2) {
					triggered = true;
					if (listener != null) {
						listener.onTrigger(this, grabbed);
					}
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!triggered) {
				reset();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), hw = w / 4;
		float r = h / 4f;
		paint.setColor(Color.parseColor("#55000000"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		drawHandle(canvas, grabbed == 0 ? offset : 0, hw, h, r, "#2E9E3E", "接听");
		drawHandle(canvas, w - hw + (grabbed == 1 ? offset : 0), hw, h, r, "#C8322D", "挂断");
	}

	private void drawHandle(Canvas canvas, float left, int width, int h, float r, String color, String text) {
		paint.setColor(Color.parseColor(color));
		rect.set(left, 0, left + width, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// Because ascent is negative, this baseline puts the middle of the glyphs at h/2, centring
		// the label vertically in the handle.
		canvas.drawText(text, left + width / 2f, (h - paint.ascent() - paint.descent()) / 2, paint);
	}
}
