/*
 * Shows a list of text messages from HBSMSUtil.getNewSMS, each turned into a map row under four
 * static keys and drawn by the inner adapter. The edit button and the Back key switch edit mode by
 * installing a fresh adapter whose flag shows delete markers. In edit mode, tapping a row adds it
 * to or removes it from savePhone, and the confirm button on a selected row calls delMsg. Outside
 * edit mode, a tap opens the detail screen and the new button opens the compose screen. Both hand
 * the handler to HBScreenSwitch.setHandler, and any message reaching that handler reloads pGroup
 * and refreshes the list and the edit button.
 */
package com.elneren.app.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.db.conf.HBSMSInfo;
import com.elneren.db.util.HBSMSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 普通短信
 */
public class HBComMessageApp extends Activity{
	private Button new_sms_btn,edit_btn;
	private ListView listview;
	private HBBaseAdapter_msg adapter;
	private Context context;
	/**
	 * When the message source returns an empty list, this holds three blank placeholder rows, so a
	 * first row with an empty phone value means there are no real messages.
	 */
	private ArrayList<HashMap<String,Object>> pGroup;//短信列表
	/**
	 * These four statics are map keys, not data; the phone number is stored under the key "TITLE".
	 */
	private static String phone = "TITLE"; //电话号码
	private static String content = "CONTENT"; //短信内容
	private static String name = "NAME"; //姓名
	private static String img = "IMG"; //是否有数据 有=》“有数据”
	private boolean isEditing; //是否可编辑
	public static HBComMessageApp app;//记录在此应用中对象
	/**
	 * Holds references to row maps, not phone strings. It is null outside edit mode and until the
	 * first selection, and the adapter draws selection icons only when it is non-null.
	 */
	public ArrayList<HashMap<String,Object>> savePhone = null; //保存要删除的短信phone
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_main);
		context = this;
		app = this;
		new_sms_btn = (Button)findViewById(R.id.sms_new);
		new_sms_btn.setOnClickListener(but_clickListener);
		edit_btn = (Button)findViewById(R.id.sms_edit);
		edit_btn.setOnClickListener(but_clickListener);
		listview = (ListView)findViewById(R.id.msg_main_listview);
		getData();
		// Placeholder rows still count toward size, so edit is disabled both for an empty list and
		// for a list of blank rows.
		if (pGroup.isEmpty() || pGroup.get(0).get(phone).equals("")) {
			edit_btn.setEnabled(false);
		}
		// An adapter is attached here only if getData produced rows; a null result from the source
		// leaves pGroup empty and the list without an adapter.
		if (pGroup.size()!=0) {
			adapter = new HBBaseAdapter_msg(false);
			listview.setAdapter(adapter);
			listview.requestFocus();
			listview.setOnItemClickListener(itemListener);
		}
		
	}
	
	/**
	 * Replaces pGroup with a new list on every call. The adapter reads the field on each call, so
	 * a refresh picks up the new list. For example, two messages give two rows marked as having
	 * data, and zero messages give three blank rows.
	 */
	private void getData() {
		try {
			pGroup = new ArrayList<HashMap<String,Object>>();
			List<HBSMSInfo> allSMS = HBSMSUtil.getNewSMS();
			if (allSMS!=null) {
				int len = allSMS.size();
				// The placeholder rows carry a different marker than real rows, so getView shows
				// no arrow for them.
				if (len==0) {
					for (int i = 0; i < 3; i++) {
						HashMap<String,Object> row = new HashMap<String,Object>();		
						row.put(phone, "");
						row.put(content, "");
						row.put(name, "");
						row.put(img,"无数据");
						pGroup.add(row);
					}					
				}else {
					for (int i = 0; i < len; i++) {
						HashMap<String,Object> row = new HashMap<String,Object>();		
						row.put(phone, allSMS.get(i).address());
						row.put(content, allSMS.get(i).body());
						row.put(name, allSMS.get(i).person());
						row.put(img,"有数据");
						pGroup.add(row);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs after a screen opened through HBScreenSwitch reports back. It reloads the data and
	 * creates the adapter if onCreate skipped it, then enables edit only when real rows exist.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getData();
			// A list started without rows has no adapter yet; it gets one here.
			if (adapter == null) {
				adapter = new HBBaseAdapter_msg(false);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(itemListener);
			}
			adapter.notifyDataSetChanged();
			if (pGroup.isEmpty() || pGroup.get(0).get(phone).equals("")) {
				edit_btn.setEnabled(false);
			}else {
				edit_btn.setEnabled(true);
			}
			
			super.handleMessage(msg);
		}		
	};
	
	//各种按键监听
	private View.OnClickListener but_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sms_new: { //新建短信
				Bundle bun = new Bundle();
				bun.putString("iscomOrrain", "isCom");
				bun.putString("NAME", "");
				bun.putString("PHONE", "");
				bun.putString("content", "");
				
				HBScreenSwitch.switchActivity(context, HBCreateComMessageApp.class,bun);
				// The handler is registered after the switch call, on every navigation, so the
				// opened screen can trigger a reload.
				HBScreenSwitch.setHandler(handler);
			}
				break;
			case R.id.sms_edit: //编辑短信
				// Edit mode is toggled by comparing the button text with its starting label.
				// Leaving edit mode also clears savePhone, so no selection icons are drawn
				// afterward.
				if (edit_btn.getText().equals("编辑")) {
					isEditing = true;
					adapter = new HBBaseAdapter_msg(true);
					listview.setAdapter(adapter);
					edit_btn.setText("取消");
				}else {
					isEditing = false;
					adapter = new HBBaseAdapter_msg(false);
					listview.setAdapter(adapter);
					edit_btn.setText("编辑");
					savePhone = null;
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	//联系人点击监听事件
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps on blank placeholder rows do nothing.
			if (pGroup.get(position).get(phone).equals("")) {
			}else {
				if (isEditing) { //编辑可选择要删除的短信记录
					if (savePhone==null) {
						savePhone = new ArrayList<HashMap<String,Object>>();
					}
					HashMap<String, Object> row = pGroup.get(position);
					// contains and remove use HashMap.equals, which compares contents. A first tap
					// on a row adds it, and a second tap on the same row removes it.
					if (savePhone.contains(row)) {
						savePhone.remove(row);
					}else {
						savePhone.add(row);
					}
					adapter.notifyDataSetChanged();
				}else {
					Bundle bundle = new Bundle();
					bundle.putString("phone", pGroup.get(position).get(phone).toString());
					bundle.putString("name", pGroup.get(position).get(name).toString());
					bundle.putBoolean("isRain", false);
					HBScreenSwitch.switchActivity(context, HBMessageDetailApp.class, bundle);
					HBScreenSwitch.setHandler(handler);
				}				
			}
		}
	}; 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled, not key repeats. Other keys return false and fall
		// through to the system. In edit mode, Back leaves edit mode instead of closing the
		// screen.
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (isEditing) {
				adapter = new HBBaseAdapter_msg(false);
				listview.setAdapter(adapter);
				isEditing = false;
				edit_btn.setText("编辑");
				savePhone = null;
			}else {
				finish();
			}
			handled = true;
		}
		return handled;
	}
	
	/**
	 * The flag only controls whether the delete marker is shown. All row data comes straight from
	 * the outer pGroup.
	 */
	public class HBBaseAdapter_msg extends BaseAdapter{ //联系人列表
		private LayoutInflater layoutInflater;
		private boolean isDisplay;

		public HBBaseAdapter_msg(boolean display) { //构造方法
			isDisplay = display;
		}
		
		@Override
		public int getCount() {
			return pGroup.size();
		}

		@Override
		public Object getItem(int position) {
			return pGroup.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row layout only when no recycled view is passed in.
			if (convertView==null) {
				layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.msg_list, null, false);
			}
				((TextView)convertView.findViewById(R.id.msg_list_phone)).setText(pGroup.get(position).get(name).toString()); //联系人
				((TextView)convertView.findViewById(R.id.msg_list_content)).setText(pGroup.get(position).get(content).toString()); //联系人短信内容
			 
			if (pGroup.get(position).get(img).toString().equals("有数据")) {//是否显示箭头
				((ImageView)convertView.findViewById(R.id.msg_listimg)).setImageResource(R.drawable.sms_arraw);
			}
			if (isDisplay) { //编辑中 显示删除按钮
				convertView.findViewById(R.id.msg_list_delimg).setVisibility(View.VISIBLE);
			}
			if (savePhone!=null) { //编辑中要删除的图标
				HashMap<String,Object> row = pGroup.get(position);
				
				ImageView del_img = (ImageView)convertView.findViewById(R.id.msg_list_delimg);
				Button del_ok_btn = (Button)convertView.findViewById(R.id.msg_list_okbtn);
				ImageView arrawimg = (ImageView)convertView.findViewById(R.id.msg_listimg);
				
				if (savePhone.contains(row)) {
					del_img.setImageResource(R.drawable.sms_del_sel);
					// A selected row hides the arrow and shows the confirm button.
					arrawimg.setVisibility(View.GONE);
					del_ok_btn.setVisibility(View.VISIBLE);
					// The listener captures this row's position, so confirming deletes the row at
					// that index.
					del_ok_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delMsg(position); //删除短信
						}
					});
				}else {
					del_img.setImageResource(R.drawable.sms_selected);
					arrawimg.setVisibility(View.VISIBLE);
					del_ok_btn.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Deletes every message whose address column matches this row's phone. whereArgs holds the
	 * column name and whereValues its value. The row is then removed locally without calling
	 * getData again.
	 */
	private void delMsg(int position) {//删除短信
		String[] whereArgs = {"address"};
		String[] whereValues = {(String) pGroup.get(position).get(phone)};
		HBSMSUtil.deleteSMS(whereArgs, whereValues);
		pGroup.remove(position);
		adapter.notifyDataSetChanged();
		// After the last row is removed, the screen leaves edit mode and disables the edit button,
		// because nothing is left to select.
		if (pGroup.size()==0) { //无短信
			edit_btn.setEnabled(false);
			isEditing = false;
			adapter = new HBBaseAdapter_msg(false);
			listview.setAdapter(adapter);
			edit_btn.setText("编辑");
			savePhone = null;
		}
	}
	
}
