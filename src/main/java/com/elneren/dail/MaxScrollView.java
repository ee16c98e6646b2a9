/*
 * ScrollView subclass with only the attribute constructor, so it is meant to be inflated from a
 * layout.
 */
package com.elneren.dail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The ScrollView of the IM friend list (layout id MaxImScrollView). */
public class MaxScrollView extends ScrollView {
	public MaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
