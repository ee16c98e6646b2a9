/*
 * Makes the background of a LinearLayout or ListView semi-transparent by setting its drawable's
 * alpha to 85 out of 255, then redraws the view.
 */
package com.elneren.app.tools;

import android.widget.LinearLayout;
import android.widget.ListView;

public class HBSetLinearBackColor{
	
	public static void setLinearBackColor(LinearLayout back_linear,int alpha)
	{
		back_linear.getBackground().setAlpha(85);//设置模块透明度
		back_linear.invalidate();//不加这个设置失效
	}
	
	public static void setListBackColor(ListView list,int alpha)
	{
		list.getBackground().setAlpha(85);//设置模块透明度
		list.invalidate();//不加这个设置失效
	}
}
