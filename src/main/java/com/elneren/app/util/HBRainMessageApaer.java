/*
 * Adds nothing of its own. Its constructor passes context, row data, layout and the key-to-view
 * mapping straight to HBMenuListAdapter.
 */
package com.elneren.app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the popular-SMS categories: HBMenuListAdapter with the text only.
 */
public class HBRainMessageApaer extends HBMenuListAdapter {

	public HBRainMessageApaer(Context context, ArrayList<HashMap<String, Object>> group, int resource, String keys[], int ids[]) {
		super(context, group, resource, keys, ids);
	}
}
