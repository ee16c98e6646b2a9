/*
 * Drives an email contact list in which each row map is either a contact or an alphabet header. An
 * empty string under keys[0] makes a row a header, which cannot be clicked and shows the text
 * under keys[3]. Other rows show a Drawable from keys[0] and a name from keys[1]. The Filter from
 * getFilter narrows group by prefix, swaps in the result and sends the new list to the caller's
 * handler tagged with arg1 2.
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

public class HBContact_email_Adapter extends BaseAdapter implements Filterable {
    private ArrayList<HashMap<String, Object>> group;
    private int resource;
    private String[] keys;
    private int[] ids;
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder viewholder;
    private SimpleFilter mFilter;
    /**
     * Gets an UPDATA_ADAPTER_LIST message for every published filter result that is not null.
     */
    private Handler handler;

    /**
     * Returns false for header rows, which are marked by an empty keys[0] value.
     */
    @Override
    public boolean isEnabled(int position) {
        return !(group.get(position).get(keys[0]).equals(""));
    }

    public HBContact_email_Adapter(Context context, Handler handler,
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
        // The background and the visibility of both sections are reset first, because a recycled
        // view may still be set up for the other kind of row.
        convertView.setBackgroundResource(0);
        convertView.findViewById(R.id.letter_tv_email).setVisibility(View.GONE);
        convertView.findViewById(R.id.contact_email_list_layout)
                .setVisibility(View.VISIBLE);
        // A header row holding "" under keys[0] and "M" under keys[3] hides the contact layout and
        // shows "M" in the letter view.
        if (group.get(position).get(keys[0]).equals("")) {
            convertView.findViewById(R.id.contact_email_list_layout)
                    .setVisibility(View.GONE);
            convertView.findViewById(R.id.letter_tv_email).setVisibility(
                    View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.letter_tv_email))
                    .setText((String) group.get(position).get(keys[3]));
            Drawable letter_bg = context.getResources().getDrawable(
                    R.drawable.contact_letter_bg);
            // An alpha of 30 out of 255 keeps the letter background faint.
            letter_bg.setAlpha(30);
            convertView.findViewById(R.id.letter_tv_email)
                    .setBackgroundDrawable(letter_bg);
        } else {
            convertView.findViewById(R.id.letter_tv_email).setVisibility(
                    View.GONE);

            // A contact row must store a Drawable under keys[0] and a String under keys[1] for
            // these casts to succeed.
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
     * Keeps rows whose keys[1] or keys[3] value begins with the prefix, comparing both in lower
     * case.
     */
    private class SimpleFilter extends Filter {

        private ArrayList<Map<String, ?>> mUnfilteredData;

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is made on the first pass only. It keeps the full list after group has been
            // replaced by narrower results, so later searches still cover every row.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(group);
            }

            // An empty or null prefix publishes the full copy again.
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
                        // Each non-null row, headers included, must have non-null values under
                        // keys[1] and keys[3], or toString throws.
                        String nick_name = h.get(keys[1]).toString().toLowerCase();
                        String phone_name = h.get(keys[3]).toString().toLowerCase();

                        // Prefix "li" keeps a row named "Li Na" and also one whose keys[3] text
                        // starts with "li". The else-if adds a row only once.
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

            // The adapter's group becomes the filtered list. The handler receives that same list,
            // and arg1 2 tells it apart from the phone adapter, which sends 1.
            if (results.values != null) {
                group = (ArrayList<HashMap<String, Object>>) results.values;
                Message msg = new Message();
                msg.what = HBDefine.UPDATA_ADAPTER_LIST;
                msg.arg1 = 2;
                msg.obj = group;
                handler.sendMessage(msg);
            }

            // Zero matches invalidates the list, while any match notifies a normal change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
