/*
 * Adapts a list of string-keyed maps to rows inflated from one layout, each row showing text and a
 * background image. Values are looked up by keys[0] and keys[1] and placed in the views ids[0] and
 * ids[1], so both arrays need at least two entries. The value under keys[1] must be a Drawable.
 * The one-argument constructor sets only the context.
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

public class HBTransAccAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, Object>> group;
	
	private int resource;
	
	private String keys[];
	
	private Context context;
	
	private int ids[];
	
	private LayoutInflater layoutInflater;	
	
	public HBTransAccAdapter(Context context,ArrayList<HashMap<String, Object>> group, int resource, String keys[], int ids[]) {
		this.context = context;
		this.group = group;
		this.resource = resource;
		this.keys = keys;
		this.ids = ids;
	}

	public HBTransAccAdapter(Context context) {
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
		// Only a missing row is inflated; a recycled convertView keeps its layout and just
		// receives the new values below.
		if ( view == null ) {
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(resource, null, false);
		}
		
		((TextView)view.findViewById(ids[0])).setText(group.get(position).get(keys[0]).toString());
		((ImageView)view.findViewById(ids[1])).setBackgroundDrawable((Drawable)group.get(position).get(keys[1]));
		return view;
	}
}
