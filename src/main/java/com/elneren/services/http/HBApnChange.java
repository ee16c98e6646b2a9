/*
 * Deletes every row of the telephony carriers provider whose proxy host and port equal those of
 * HBSystemInfo's proxy address; any error, including a refused write permission, is printed and
 * ignored.
 */
package com.elneren.services.http;

import android.content.Context;
import android.net.Uri;

import com.elneren.db.conf.HBSystemInfo;

/**
 * Removes the carrier WAP APN (the one going through the app's WAP proxy) that auto-registration
 * put in the telephony carriers table.
 */
public class HBApnChange {
	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

	public void delInsertAPN(Context context) {
		try {
			Uri proxy = Uri.parse(HBSystemInfo.getProxydomain());
			context.getContentResolver().delete(APN_URI, "proxy = ? AND port = ?",
					new String[] { proxy.getHost(), String.valueOf(proxy.getPort()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
