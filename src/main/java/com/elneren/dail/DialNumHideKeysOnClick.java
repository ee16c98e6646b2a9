/*
 * Click handler that hides the dial key layout and shows the main bottom bar in its place.
 */
package com.elneren.dail;

import android.view.View;
import android.widget.LinearLayout;

import com.elneren.app.main.MaxMainBottom;

/**
 * 隐藏/显示按键监听
 */
public class DialNumHideKeysOnClick implements View.OnClickListener {
	private LinearLayout dialKeys;
	private MaxMainBottom hbMainBottom;
	
	public DialNumHideKeysOnClick(LinearLayout dialKeys,MaxMainBottom bottom){
		this.dialKeys = dialKeys;
		this.hbMainBottom = bottom;
	}
	
	@Override
	public void onClick(View v) {
		// This handler only hides the keys; nothing here shows them again.
		dialKeys.setVisibility(View.GONE);
		hbMainBottom.setVisibility(View.VISIBLE);
	}

}
