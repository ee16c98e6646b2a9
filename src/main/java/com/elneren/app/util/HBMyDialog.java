/*
 * AlertDialog subclass that adds nothing but two constructors, passing the context and the theme
 * flag on to AlertDialog.
 */
package com.elneren.app.util;

import android.app.AlertDialog;
import android.content.Context;

public class HBMyDialog extends AlertDialog {

	public HBMyDialog(Context context) {
		super(context);
	}
	
	public HBMyDialog(Context context,int flag){
		super(context,flag);
	}
}
