/*
 * Lists one contact's phone numbers or email addresses, one per row, under a numbered label. The
 * isEmail flag given to the constructor picks the label text and the icon for every row. Only the
 * value under keys[1] is read from each row map, and it is shown through toString. ids must hold a
 * label text view, a value text view and an image view, in that order.
 */
package com.elneren.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HBContact_detail_Adapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> group;
    private int resource;
    private String[] keys;
    private int[] ids;
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder viewholder;
    private boolean isEmail;

    public HBContact_detail_Adapter(Context context,
            ArrayList<HashMap<String, Object>> group, int resource,
            String[] keys, int[] ids, boolean isEmail) {
        this.context = context;
        this.group = group;
        this.resource = resource;
        this.keys = keys;
        this.ids = ids;
        this.isEmail = isEmail;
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

    public View getView(int position, View convertView, ViewGroup parent) {

        // The three views are looked up once per inflated row and stored in its tag, so recycled
        // rows skip the lookups.
        if (convertView == null) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null, false);
            viewholder = new ViewHolder();
            viewholder.tv = (TextView) convertView.findViewById(ids[0]);
            viewholder.phone_tv = (TextView) convertView.findViewById(ids[1]);
            viewholder.call_img = (ImageView) convertView.findViewById(ids[2]);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Labels count from 1, so the row at position 0 reads "邮箱1: " in email mode and "电话1: "
        // otherwise.
        if (isEmail) {
            viewholder.tv.setText("邮箱" + (position + 1) + ": ");
            viewholder.phone_tv.setText(group.get(position).get(keys[1])
                    .toString());
            viewholder.call_img.setImageResource(R.drawable.email);
        } else {
            viewholder.tv.setText("电话" + (position + 1) + ": ");
            viewholder.phone_tv.setText(group.get(position).get(keys[1])
                    .toString());
            viewholder.call_img.setImageResource(R.drawable.contact_call_sel);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv;
        public TextView phone_tv;
        public ImageView call_img;

    }

}
