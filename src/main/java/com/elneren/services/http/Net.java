/*
 * Classifies the active network on each call; isWifi uses the application object, so it needs
 * MaxApplication's onCreate to have run. A mobile connection counts as WAP when its APN name,
 * taken from NetworkInfo.getExtraInfo, ends in "wap" in any letter case; every other connected
 * network is NET.
 */
package com.elneren.services.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elneren.project.im.MaxApplication;

/**
 * The kind of network the phone is on: 0 none, 1 Wi-Fi, 2 the carrier's WAP gateway (requests go
 * through the proxy), 3 any other direct connection.
 */
public class Net {
	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int WAP = 2;
	public static final int NET = 3;

	/**
	 * Starts at NONE; getNetType does not update it.
	 */
	public static int currentNetType = NONE;

	public static int getNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that exists but is not yet connected counts as NONE.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		String apn = info.getExtraInfo();
		if (apn != null && apn.toLowerCase().endsWith("wap")) {
			return WAP;
		}
		return NET;
	}

	public static boolean isWifi() {
		return getNetType(MaxApplication.getInstance()) == WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
