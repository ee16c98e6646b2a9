/*
 * Shows the message thread for one phone number and lets the user send a reply or open a second
 * list for the same contact. It also offers an edit mode for selecting messages to delete or
 * forward. onCreate reads the phone and name extras, loads that number's rows into cGroupData and
 * calls layout() to attach the list adapter. The adapter and the click handlers share cGroupData,
 * selectedMsgs and isEditing. Entering edit mode rebuilds the adapter with selection marks and
 * calls initMenu, which must run before any selection because getView writes to the menu views
 * that initMenu looks up.
 */
package com.elneren.app.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBShowDialogInfo;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.HBGetMessageByPhone;
import com.elneren.db.util.HBSMSUtil;
import com.elneren.services.app.HBServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBMessageDetailApp extends Activity {
	/**
	 * True only while selection marks are shown; row clicks change the selection only in this
	 * mode.
	 */
	private boolean isEditing;
	private HBGetMessageByPhone getDataByPhone;
	private TextView title;
	private Button sms_main;
	private Button send, rainbtn;
	private Button edit_btn;
	private LinearLayout dellayout, forwardlayout;
	private EditText msgContent;
	/**
	 * Rows for this phone, each read through the getDataByPhone.TIME and CONTENT keys; removing a
	 * row here is what drops it from the list.
	 */
	private List<HashMap<String, Object>> cGroupData = new ArrayList<HashMap<String, Object>>();
	private ListView listview = null;
	private Context context;
	private HBBaseAdapter_detailmsg adapter;
	private String phone;
	private String name;
	/**
	 * Null outside edit mode and created on the first row click in edit mode. contains and remove
	 * use HashMap equality, so rows with equal keys and values count as the same row.
	 */
	private ArrayList<HashMap<String, Object>> selectedMsgs = null;
	private TextView deltxt, forwardtxt;
	private ImageView delimg, forwardimg;
	private LinearLayout sms_bottom_layout,sms_menu_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_details);
		context=this;
		getDataByPhone = new HBGetMessageByPhone();
		title = (TextView) findViewById(R.id.center_noicon_text);
		sms_main=(Button)findViewById(R.id.left_noicon_but);
		sms_main.setText("返回");
		sms_main.setOnClickListener(buttonListener);
		edit_btn=(Button)findViewById(R.id.right_noicon_but);
		edit_btn.setText("编辑");
		edit_btn.setOnClickListener(buttonListener);
		send = (Button) findViewById(R.id.detail_message_send);
		send.setOnClickListener(buttonListener);
		msgContent = (EditText) findViewById(R.id.detail_message_content);
		HBSoftKeyAction sofyKey=new HBSoftKeyAction(context);
		msgContent.setOnKeyListener(sofyKey.keyListen);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with "phone" and "name"; these are used by
		// sending, deleting and forwarding.
		phone = bundle.getString("phone");
		name = bundle.getString("name");
		title.setText(name);
		rainbtn = (Button) findViewById(R.id.detail_rainmsg_btn);
		// The other screen gets the contact under the upper-case keys NAME and PHONE, not the
		// lower-case keys read above.
		rainbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Bundle bundle = new Bundle();
				 bundle.putString("NAME", name);
				 bundle.putString("PHONE", phone);
				 HBScreenSwitch.switchActivity(context, HBRainMessageListApp.class, bundle);
				 HBScreenSwitch.setContext(context);
			}
		});
		// Messages must be loaded before layout(), which attaches the adapter only when the list
		// is not empty; the edit button and back key use the list even when it is.
		listview = (ListView) findViewById(R.id.msg_detail_listview);
		cGroupData = getDataByPhone.getDataByPhone(context, phone);
		layout();
		HBDialogApp.destoryDialog();
		sms_bottom_layout=(LinearLayout) findViewById(R.id.sms_detail_bottom_layout);
		sms_menu_layout=(LinearLayout) findViewById(R.id.sms_detail_menu_layout);
		HBSetLinearBackColor.setLinearBackColor(sms_bottom_layout, 85);	
	}

	/**
	 * When cGroupData is empty, no adapter or click listener is set. Otherwise each pass installs
	 * a fresh unmarked adapter and listener, and the last ones stay in place.
	 */
	private void layout() {
		int len = cGroupData.size();
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				listview = (ListView) findViewById(R.id.msg_detail_listview);
				adapter = new HBBaseAdapter_detailmsg(false);
				listview.setAdapter(adapter);
				listview.setSelector(R.drawable.selector_sms);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Outside edit mode a click does nothing. In edit mode, clicking the same
						// row twice adds it and then removes it, bringing the count back to 0.
						if (isEditing) {
							if (HBMessageDetailApp.this.selectedMsgs == null)
								HBMessageDetailApp.this.selectedMsgs = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> row = cGroupData
									.get(position);
							if (HBMessageDetailApp.this.selectedMsgs
									.contains(row))
								HBMessageDetailApp.this.selectedMsgs.remove(row);
							else
								HBMessageDetailApp.this.selectedMsgs.add(row);
							// The redraw makes getView refresh the row marks and the menu counts.
							adapter.notifyDataSetChanged();
						}

					}
				});
			}
		}
	}

	/**
	 * isDisplay is fixed per instance, so switching modes replaces the adapter instead of changing
	 * the flag.
	 */
	public class HBBaseAdapter_detailmsg extends BaseAdapter {
		private LayoutInflater layoutInflater;
		
		
		private boolean isDisplay;

		public HBBaseAdapter_detailmsg(boolean display) {
			super();
			this.isDisplay = display;
		}

		@Override
		public int getCount() {
			return cGroupData.size();
		}

		@Override
		public Object getItem(int position) {
			return cGroupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Rows are inflated only when no view is offered for reuse; time and content are set
			// on every call.
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.msg_detail_list,
						null, false);
			}

			((TextView) convertView.findViewById(R.id.msg_detail_time))
					.setText(cGroupData.get(position).get(getDataByPhone.TIME)
							.toString());
			((TextView) convertView.findViewById(R.id.msg_detail_content))
					.setText(cGroupData.get(position)
							.get(getDataByPhone.CONTENT).toString());
			// This only ever makes the mark visible; this method never hides it again.
			if (isDisplay) {
				convertView.findViewById(R.id.msg_detail_selimg)
						.setVisibility(View.VISIBLE);
			}
			// Besides the row's mark, this refreshes the menu counts and icons. Those views are
			// only looked up by initMenu, which runs on entering edit mode, before any selection
			// can exist.
			if (selectedMsgs != null) {
				HashMap<String, Object> row = cGroupData.get(position);
				ImageView sel_img = (ImageView) convertView
						.findViewById(R.id.msg_detail_selimg);
				if (selectedMsgs.contains(row)) {
					sel_img.setImageResource(R.drawable.sms_selected_sel);
				} else {
					sel_img.setImageResource(R.drawable.sms_selected);
				}
				// With 3 selected, the icons switch to their highlighted images and the labels
				// read 删除(3) and 转发(3). With 0 selected, the plain icons and zero counts come
				// back.
				if (selectedMsgs.size() > 0) {
					delimg.setImageResource(R.drawable.sms_menu_del_sel);
					forwardimg.setImageResource(R.drawable.sms_forward_sel);
				}
				else{
					delimg.setImageResource(R.drawable.sms_menu_del);
					forwardimg.setImageResource(R.drawable.sms_forward);
				}
				deltxt.setText("删除(" + selectedMsgs.size() + ")");
				forwardtxt.setText("转发(" + selectedMsgs.size() + ")");
			}
			return convertView;
		}
	}
	private View.OnClickListener buttonListener=new View.OnClickListener() {

		@Override
		public void onClick(View btn) {
			switch (btn.getId()) {
			case R.id.left_noicon_but:
				finish();
				break;
			case R.id.right_noicon_but:
				// The mode is chosen from the button label, so the label must stay in step with
				// isEditing.
				if(edit_btn.getText().equals("编辑"))
				{
					isEditing=true;
					edit_btn.setText("取消");
					adapter = new HBBaseAdapter_detailmsg(true);
					listview.setAdapter(adapter);
					listview.setSelector(R.drawable.selector);
					initMenu();
					sms_bottom_layout.setVisibility(View.GONE);
					sms_menu_layout.setVisibility(View.VISIBLE);
				}else{
					isEditing=false;
					edit_btn.setText("编辑");
					adapter = new HBBaseAdapter_detailmsg(false);
					listview.setAdapter(adapter);
					listview.setSelector(R.drawable.selector_sms);
					sms_bottom_layout.setVisibility(View.VISIBLE);
					sms_menu_layout.setVisibility(View.GONE);
					// With selectedMsgs null again, getView stops touching the menu views.
					selectedMsgs=null;
				}
				break;
			case R.id.detail_message_send:
				// Only the exact empty string is rejected, so whitespace-only text is sent. Any
				// exception from creating or calling the service is caught here and shows nothing.
				if(msgContent.getText().toString().equals(""))
					HBDialogApp.notifyUser(context, "请输入短信内容！", 0);
				else{
					try {
					
						HBServiceApp service = new HBServiceApp(
								new HBShowDialogInfo(context, true).handler,
								context, true);
						
						service.sms_Community("0008", msgContent.getText()
								.toString(),
								phone, name, "1", "1");
						} catch (Exception e) {
						}
				}
			}
		}
	};
	private View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_layout:
				// Selected messages are removed from the SMS store by address, body and date
				String[] whereArgs = { "address", "body", "date" };
				if (selectedMsgs != null && selectedMsgs.size() > 0) {
					// Index 0 is always handled and then removed, so the loop ends when the
					// selection is empty. With 2 selected, deleteSMS is called twice and the list
					// shrinks by two rows.
					while (selectedMsgs.size() > 0) {
						String[] whereValues = {
								phone,
								selectedMsgs.get(0)
										.get(getDataByPhone.CONTENT).toString(),
								selectedMsgs.get(0)
										.get(getDataByPhone.TIME).toString() };
						HBSMSUtil.deleteSMS(whereArgs, whereValues);
						cGroupData.remove(selectedMsgs.get(0));
						selectedMsgs.remove(0);
					}
					adapter.notifyDataSetChanged();
					// If HBScreenSwitch holds a handler, it gets an empty message with what 0
					// after each delete.
					if(HBScreenSwitch.getHandler()!=null)
						HBScreenSwitch.getHandler().sendEmptyMessage(0);
					// Deleting the last message closes the screen.
					if (cGroupData.size() == 0)
					{
						finish();
					}
				}
				break;
			case R.id.forward_layout:
				Bundle bundle = new Bundle();
				String forward_content = "";
				if (selectedMsgs != null && selectedMsgs.size() > 0) 
				{
					// Contents are joined with no separator; "Hi" and "Bye" become "HiBye". The
					// compose screen then opens and this one closes.
					for (int i = 0; i < selectedMsgs.size(); i++) {
						forward_content += selectedMsgs.get(i)
								.get(getDataByPhone.CONTENT).toString();
					}
					bundle.putString("content", forward_content);
					bundle.putString("NAME", name);
					bundle.putString("PHONE", phone);
					bundle.putString("iscomOrrain", "isCom");
					HBScreenSwitch.switchActivity(context, HBCreateComMessageApp.class, bundle);
					finish();
				}
				break;
			}
		}
	};
	/**
	 * Runs each time edit mode starts, resetting both labels to a count of 0 and the icons to
	 * their plain images. It sets the listeners again, replacing the earlier ones.
	 */
	private void initMenu() {
		dellayout = (LinearLayout) findViewById(R.id.del_layout);
		forwardlayout = (LinearLayout) findViewById(R.id.forward_layout);
		deltxt = (TextView) findViewById(R.id.sms_menu_deltxt);
		forwardtxt = (TextView) findViewById(R.id.sms_menu_forwardtxt);
		deltxt.setText("删除(0)");
		forwardtxt.setText("转发(0)");
		delimg=(ImageView)findViewById(R.id.sms_menu_del);
		dellayout.setOnClickListener(menuListener);	
		// The original text colors are captured before any touch so that ACTION_UP can restore
		// them after the white pressed color.
		final ColorStateList txtColor=forwardtxt.getTextColors();
		forwardimg=(ImageView)findViewById(R.id.sms_menu_forward);
		delimg.setImageResource(R.drawable.sms_menu_del);
		forwardimg.setImageResource(R.drawable.sms_forward);
		forwardlayout.setOnClickListener(menuListener);
		forwardlayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					forwardtxt.setTextColor(Color.WHITE);
					forwardimg.setImageResource(R.drawable.sms_forward_sel);
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					forwardtxt.setTextColor(txtColor);
					forwardimg.setImageResource(R.drawable.sms_forward);
				}
				// Returning false leaves the event unconsumed, so menuListener still receives the
				// click.
				return false;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	   {
		    // Only the first back press, with repeat count 0, is acted on. Other keys and repeats
		    // return false without calling the superclass.
		    boolean handled=false;
	        if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 ) 
	        {
	        	// In edit mode, back leaves edit mode the same way the cancel button does, instead
	        	// of closing the screen.
	        	if (isEditing) {
	        		isEditing=false;
	        		adapter = new HBBaseAdapter_detailmsg(false);
	    			listview.setAdapter(adapter);
	    			sms_menu_layout.setVisibility(View.GONE);
	    			sms_bottom_layout.setVisibility(View.VISIBLE);
	    			edit_btn.setText("编辑");
	    			listview.setSelector(R.drawable.selector_sms);
	    			selectedMsgs=null;
	    			handled=true;
				}else{
					finish();
					handled=true;
				}
	           
	        }
	        return handled;
        
	   }
}
