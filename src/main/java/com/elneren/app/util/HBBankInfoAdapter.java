/*
 * Binds a list of row maps to inflated rows that each hold three text views. The caller passes the
 * row layout, the three map keys and the three view IDs as parallel arrays, and keys[i] is shown
 * in ids[i]. Both arrays must have at least three entries, and every row must hold a non-null
 * value under each key.
 */
package com.elneren.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HBBankInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> group;
    private int resource;
    private String[] keys;
    private int[] ids;
    private LayoutInflater layoutInflater;

    /**
     * Leaves group, resource, keys and ids unset, so only the five-argument constructor gives
     * getView and getCount the data they read.
     */
    public HBBankInfoAdapter(Context context) {
        this.context = context;
    }

    public HBBankInfoAdapter(Context context,
            ArrayList<HashMap<String, Object>> group, int resource,
            String[] keys, int[] ids) {
        this.context = context;
        this.group = group;
        this.resource = resource;
        this.keys = keys;
        this.ids = ids;
    }

    public int getCount() {
        return group.size();
    }

    public Object getItem(int position) {
        return group.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * There is no view holder here, so all three findViewById lookups run on every call, for both
     * new and recycled rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(resource, null, false);
        } else {
            view = convertView;
        }
        TextView bank_tv = (TextView) view.findViewById(ids[0]);
        TextView bank_num_tv = (TextView) view.findViewById(ids[1]);
        TextView bank_name_tv = (TextView) view.findViewById(ids[2]);
        // Each value is shown through toString, so a row of {bank: "ABC", num: 6222} shows "ABC"
        // and "6222".
        bank_tv.setText(group.get(position).get(keys[0]).toString());
        bank_num_tv.setText(group.get(position).get(keys[1]).toString());
        bank_name_tv.setText(group.get(position).get(keys[2]).toString());
        return view;
    }

}
