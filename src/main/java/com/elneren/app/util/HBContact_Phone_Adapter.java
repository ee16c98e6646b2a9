/*
 * Drives a contact list in which each row map is either a contact or an alphabet header. A row
 * whose keys[0] value is the empty string is a header: it cannot be clicked and shows the letter
 * stored under keys[4]. Any other row shows a Drawable from keys[0] and a name String from
 * keys[1]. getFilter returns one SimpleFilter, which narrows group by prefix, swaps in the result
 * and reports the new list to the handler the caller supplied.
 */
package com.elneren.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HBContact_Phone_Adapter extends BaseAdapter implements Filterable {
    private ArrayList<HashMap<String, Object>> group;
    private int resource;
    private String[] keys;
    private int[] ids;
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder viewholder;
    private SimpleFilter mFilter;
    /**
     * Receives an UPDATA_ADAPTER_LIST message, with arg1 set to 1, each time a filter result is
     * published.
     */
    private Handler handler;

    /**
     * Header rows are marked by an empty keys[0] value, so they return false here and cannot be
     * selected.
     */
    @Override
    public boolean isEnabled(int position) {

        return !(group.get(position).get(keys[0]).equals(""));
    }

    public HBContact_Phone_Adapter(Context context, Handler handler,
            ArrayList<HashMap<String, Object>> group, int resource,
            String[] keys, int[] ids) {
        this.context = context;
        this.handler = handler;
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

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null, false);
            viewholder = new ViewHolder();
            viewholder.head = (ImageView) convertView.findViewById(ids[0]);
            viewholder.sel_nick_name = (TextView) convertView
                    .findViewById(ids[1]);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may last have shown a header, so the background and both sections are
        // reset before this row is drawn.
        convertView.setBackgroundResource(0);
        convertView.findViewById(R.id.letter_tv_phone).setVisibility(View.GONE);
        convertView.findViewById(R.id.contact_list_layout).setVisibility(
                View.VISIBLE);
        // For a header row holding "" under keys[0] and "B" under keys[4], the contact section is
        // hidden and the letter view shows "B".
        if (group.get(position).get(keys[0]).equals("")) {
            convertView.findViewById(R.id.contact_list_layout).setVisibility(
                    View.GONE);
            convertView.findViewById(R.id.letter_tv_phone).setVisibility(
                    View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.letter_tv_phone))
                    .setText((String) group.get(position).get(keys[4]));
            Drawable letter_bg = context.getResources().getDrawable(
                    R.drawable.contact_letter_bg);
            // 30 out of 255 draws the letter background mostly transparent.
            letter_bg.setAlpha(30);
            convertView.findViewById(R.id.letter_tv_phone)
                    .setBackgroundDrawable(letter_bg);
        } else {
            convertView.findViewById(R.id.letter_tv_phone).setVisibility(
                    View.GONE);

            // Contact rows must hold a Drawable under keys[0] and a String under keys[1], or these
            // casts throw ClassCastException.
            viewholder.head.setImageDrawable((Drawable) group.get(position)
                    .get(keys[0]));
            viewholder.sel_nick_name.setText((String) group.get(position).get(
                    keys[1]));
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView head;
        public TextView sel_nick_name;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    /**
     * Matches rows whose keys[1] or keys[4] value starts with the typed prefix, ignoring case.
     */
    private class SimpleFilter extends Filter {

        private ArrayList<Map<String, ?>> mUnfilteredData;

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Only the first filtering pass copies group. Later passes reuse that copy, so they
            // search the full list even after group has been replaced by a narrower result.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(group);
            }

            // An empty or null prefix returns the whole saved copy, which restores the full list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // The prefix and the stored values are compared in lower case.
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                final ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
                        count);
                for (int i = 0; i < count; i++) {
                    final Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {
                        // Every non-null row needs non-null values under keys[1] and keys[4].
                        // Header rows are tested as well, so a header whose letter matches the
                        // prefix is kept.
                        String nick_name = h.get(keys[1]).toString().toLowerCase();
                        String phone_name = h.get(keys[4]).toString().toLowerCase();
                        // With prefix "Zh", a row named "Zhang Wei" matches through "zhang wei",
                        // and a row is added at most once even if both of its values match.
                        if (nick_name.startsWith(prefixString)) {
                            newValues.add(h);
                        } else if (phone_name.startsWith(prefixString)) {
                            newValues.add(h);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {

            // group is replaced by the result list, so later getCount and getView calls read only
            // the matches. The handler gets the same list in obj, and arg1 1 tells it that the
            // message came from this phone adapter.
            if (results.values != null) {
                group = (ArrayList<HashMap<String, Object>>) results.values;
                Message msg = new Message();
                msg.what = HBDefine.UPDATA_ADAPTER_LIST;
                msg.arg1 = 1;
                msg.obj = group;
                handler.sendMessage(msg);
            }

            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
