/*
 * Writes debug-level log lines through Android's Log, but only while the shared isDebug switch is
 * on.
 */
package com.elneren.app;

import android.util.Log;

/**
 *<p>Description 用于记录Debug信息</p>
 */
public class HBDebugInfo {
	public static boolean isDebug = true;
		
	public static void showDebug(String tag , String info){
		if(isDebug){
			Log.d(tag, info);
		}		
	}
	
	
}
