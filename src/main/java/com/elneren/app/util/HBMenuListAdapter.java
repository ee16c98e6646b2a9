/*
 * Binds a list of string-keyed row maps to views inflated from one layout resource, for an Android
 * list widget. keys and ids are parallel arrays: the value under keys[0] is written as text into
 * the view ids[0]. When ids has a second entry, the value under keys[1] is set as a drawable on
 * the ImageView ids[1]. The one-argument constructor sets only the context, leaving group,
 * resource, keys and ids unset.
 */
package com.elneren.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HBMenuListAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, Object>> group;
	
	private int resource;
	
	private String keys[];
	
	private Context context;
	
	private int ids[];
	
	private LayoutInflater layoutInflater;	
	
	public HBMenuListAdapter(Context context, ArrayList<HashMap<String, Object>> group, int resource, String keys[], int ids[]) {
		this.context = context;
		this.group = group;
		this.resource = resource;
		this.keys = keys;
		this.ids = ids;
	}

	public HBMenuListAdapter(Context context) {
		this.context = context;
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
		// A recycled row is reused as it is; only a new row is inflated, and it is not attached to
		// parent.
		if ( view == null ) {
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(resource, null, false);
		}
		
		((TextView)view.findViewById(ids[0])).setText(group.get(position).get(keys[0]).toString());
		try {
			if ( ids.length > 1 ) {
				((ImageView)view.findViewById(ids[1])).setImageDrawable((Drawable)group.get(position).get(keys[1]));
			}
		} catch (Exception e) {
		}
		
		return view;
	}
}
