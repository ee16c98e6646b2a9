/*
 * Adapter for the invite list: it shows each contact's user_name with a tick image whose drawable
 * follows isChecks at that position. The activity owns the selection logic and writes isChecks and
 * isSelectAll directly, then calls notifyDataSetChanged to redraw.
 */
package com.elneren.app.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBContactInfo;

import java.util.List;

public class MaxInviteFriendListAdapter extends BaseAdapter {

	public List<HBContactInfo> contacts;//联系人列表
	private Context context;//上下文
	public boolean[] isChecks;
	
	public MaxInviteFriendListAdapter(Context context,
			List<HBContactInfo> contacts) {
		this.context = context;
		this.contacts = contacts;
		
		// One flag per contact, all false at start; it is sized once, so it does not follow later
		// changes to the list's length.
		isChecks = new boolean[contacts.size()];
	}
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the contact.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isSelectAll = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获取当前联系人view
		View view = LayoutInflater.from(context).inflate(R.layout.invite_friend_list_item, null);
		TextView inviteFriendName = (TextView)view.findViewById(R.id.InviteFriendName);
		inviteFriendName.setText(contacts.get(position).user_name);
		//获取checkbox
		ImageView checkBox = (ImageView)view.findViewById(R.id.CheckBox);
		// Each call inflates a new row and ignores convertView, so every tick is redrawn from
		// isChecks.
		checkBox.setTag(position);
		//判断当前checkbox是否选择
		if (isChecks[position]){
			checkBox.setBackgroundResource(R.drawable.check_select_bg);
		}else {
			checkBox.setBackgroundResource(R.drawable.check_bg);
		}		
		return view;
	}
	
	private View.OnClickListener checkBoxClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Button b = (Button)v;
			int num = Integer.parseInt(b.getTag().toString());
			
			if (isChecks[num]){
				b.setBackgroundResource(R.drawable.check_bg);
				isChecks[num] = false;
			}else {
				b.setBackgroundResource(R.drawable.check_select_bg);
				isChecks[num] = true;
			}
		}
	};

}
