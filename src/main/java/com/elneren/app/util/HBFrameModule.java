/*
 * A plain FrameLayout that also declares Serializable; both constructors only pass their arguments
 * to the framework.
 */
package com.elneren.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.Serializable;

public class HBFrameModule extends FrameLayout implements Serializable{

	private static final long serialVersionUID = 1L;

	public HBFrameModule(Context context) {
		super(context);
	}
	
	public HBFrameModule(Context context, AttributeSet attrs){
		
		super(context, attrs);
	}

}
