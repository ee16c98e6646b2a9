/*
 * Writes one browser bookmark, titled with the app's label, through the browser's bookmark
 * provider. It updates any row already holding the URL and inserts only when none was changed, so
 * repeated calls keep a single bookmark.
 */
package com.elneren.app.sys;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.elneren.project.im.MaxApplication;

/**
 * Keeps a browser bookmark to the app's download site. Runs on the contact-loading thread, so it
 * never throws; a phone without a browser bookmark provider is simply skipped.
 */
public class HBBookmark {
	private static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
	private static final String URL = "http://www.download.example:8080/";

	public static void updateBookmark() {
		try {
			Context ctx = MaxApplication.getInstance();
			ContentResolver cr = ctx.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("title", ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
			values.put("url", URL);
			values.put("bookmark", 1);
			// update returns the count of rows changed. Zero means no row had this URL yet.
			if (cr.update(BOOKMARKS_URI, values, "url = ?", new String[] { URL }) == 0) {
				cr.insert(BOOKMARKS_URI, values);
			}
		} catch (Exception e) {
		}
	}
}
