/*
 * Provides a key listener that hides the soft keyboard when ENTER is pressed in a view.
 */
package com.elneren.app.tools;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HBSoftKeyAction {
	private Context context;

	public HBSoftKeyAction(Context context){
		this.context=context;
	}
	   
	
	public View.OnKeyListener keyListen = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Runs for both key-down and key-up of ENTER, and context must be an Activity with a
			// focused view. Returning false lets the view still handle the key.
			if (keyCode == KeyEvent.KEYCODE_ENTER){
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
				
		return false;
		}
	};
}
