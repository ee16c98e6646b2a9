package com.elneren.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the popular-SMS categories: the value under keys[i] is shown in the TextView ids[i].
 */
public class HBRainMessageApaer extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> group;

	private int resource;

	private String keys[];

	private int ids[];

	private LayoutInflater layoutInflater;

	public HBRainMessageApaer(Context context, ArrayList<HashMap<String, Object>> group, int resource, String keys[], int ids[]) {
		this.group = group;
		this.resource = resource;
		this.keys = keys;
		this.ids = ids;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(resource, null, false);
		}
		for (int i = 0; i < ids.length; i++) {
			((TextView) view.findViewById(ids[i])).setText(group.get(position).get(keys[i]).toString());
		}
		return view;
	}
}
