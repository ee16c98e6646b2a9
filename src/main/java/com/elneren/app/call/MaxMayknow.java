/*
 * Drives the "people you may know" list inside a MaxContactApp screen. The constructor looks up
 * the list view in that activity's layout and fills it from the shared static
 * TalkMain.probablyKnowList. Each row shows the contact's name and a remark built from its JID.
 * Tapping a row opens MayknowInfoActivity with the contact's jid and name as extras.
 */
package com.elneren.app.call;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.project.im.service.Contact;

import java.util.List;

public class MaxMayknow {

	private MaxContactApp maxContactApp;
	private LinearLayout maxMayknowLayout;//类主布局
	private ListView mayknowListView;//可能认识的人列表
	private MayknowAdapter mayknowAdapter;//可能认识的人列表适配器
	
	
	/**
	 * Must run after the activity has set the layout holding MaxMayknowListView, since init looks
	 * the views up at once.
	 */
	public MaxMayknow(MaxContactApp maxContactApp) {
		this.maxContactApp = maxContactApp;
		init();
	}

	
	private void init() {
		maxMayknowLayout = (LinearLayout)maxContactApp.findViewById(R.id.MaxMayknowLayout);
		mayknowListView = (ListView)maxContactApp.findViewById(R.id.MaxMayknowListView);
		
		List<Contact> list = TalkMain.probablyKnowList;
		
		if (list != null) {
			mayknowAdapter = new MayknowAdapter(maxContactApp, list);
		}
		
		//适配器显示
		mayknowListView.setAdapter(mayknowAdapter);
		//选择框
		mayknowListView.setSelector(R.drawable.dial_list_select);
		//监听事件
		mayknowListView.setOnItemClickListener(itemClick);
	}
	
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			// The position indexes TalkMain.probablyKnowList directly; it matches the tapped row
			// because the adapter wraps that same list object.
			intent.putExtra("jid", TalkMain.probablyKnowList.get(position).getJID());
			intent.putExtra("name", TalkMain.probablyKnowList.get(position).getName());
			intent.setClass(maxContactApp, MayknowInfoActivity.class);
			maxContactApp.startActivity(intent);
		}

	};
	
	//可能认识的人列表适配器
	class MayknowAdapter extends BaseAdapter {

		private List<Contact> contacts;
		private Context context;
		
		public MayknowAdapter(Context context, List<Contact> contacts) {
			this.context = context;
			this.contacts = contacts;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows are read only through contacts in
			// getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.max_mayknow_list_item, null);
			TextView mayknowName = (TextView)view.findViewById(R.id.MayknowName);
			mayknowName.setText(contacts.get(position).getName());
			TextView mayknowRemark = (TextView)view.findViewById(R.id.MayknowRemark);
			// The remark puts the JID in parentheses after a fixed prefix, saying that this user
			// has your contact details.
			mayknowRemark.setText("蛙号(" + contacts.get(position).getJID() + ")有你的联系方式");
			return view;
		}
	}
}
