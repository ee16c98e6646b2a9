/*
 * Shows a short toast with the given text as soon as it is constructed; the fields just keep the
 * arguments.
 */
package com.elneren.dail;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	public Context context;
	public String str;

	public MyToast(Context context, String str) {
		this.context = context;
		this.str = str;

		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.show();
	}
}
