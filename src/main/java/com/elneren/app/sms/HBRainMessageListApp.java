/*
 * Shows a fixed list of seven message categories. Tapping one asks HBServiceApp for page 0 of that
 * category, and the reply comes back to the handler. On success the handler stores the returned
 * texts in pageMsgs and opens a dialog that lists them with two paging buttons; those buttons move
 * pageIndex and send the request again. A failure reply reverses the page move and shows the
 * reply's description. Picking a text in the dialog passes it, with the NAME and PHONE extras
 * received at start, to HBCreateComMessageApp, and this screen then closes.
 */
package com.elneren.app.sms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.HBMyDialog;
import com.elneren.app.util.HBRainMessageApaer;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.CommunityResponser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBRainMessageListApp extends Activity{
	
	private HBRainMessageApaer adapter ;
	/**
	 * Rows of the category list, each a map with the single key "rainmsg_name"; getMsgListData
	 * assigns it before the adapter is built in onCreate.
	 */
	private ArrayList<HashMap<String, Object>> group;
	private ListView lv;
	private Button cancel;
	private Context context;
	private int pageIndex;
	private int category;
	/**
	 * Page indexes run from 0 to pageCount-1, so with 10 the last page index is 9.
	 */
	private int pageCount=10;
	private Button next;
	private Button last;
	/**
	 * The dialog for the page currently shown, kept so the handler can dismiss it before it opens
	 * the next page.
	 */
	private HBMyDialog dialog;
	/**
	 * Message texts from the last successful reply; both getPageRows and the dialog's row click
	 * read it.
	 */
	private List<String> pageMsgs;
	/**
	 * Records which way the last request moved pageIndex so the failure case of the handler can
	 * reverse it: true after the next button, which decrements, and false after the last button or
	 * a category tap.
	 */
	private boolean isNext;
	/**
	 * name and phone are copied from the start extras and passed on unchanged; they stay null when
	 * the extras are absent.
	 */
	private String name;
	private String phone;
	private View.OnClickListener cancel_listen=new View.OnClickListener(){

		public void onClick(View v) {
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rainsms_main);
		lv=(ListView) findViewById(R.id.rainsms_listview);
		cancel = (Button) findViewById(R.id.back_but);
		cancel.setOnClickListener(cancel_listen);
		((TextView) findViewById(R.id.back_center_text)).setText("流行短信");
		context=this;
		pageIndex=0;
		// Must run before the adapter is built, because it is what assigns group.
		getMsgListData();
		adapter=new HBRainMessageApaer(context, group, R.layout.rainmsg_list, new String[]{"rainmsg_name"}, new int[]{R.id.rainmsg_list_name});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// category is kept so the page buttons re-request the same category. It is sent
				// 1-based, so row 0 goes out as "1".
				category=position;
				isNext=false;
				pageIndex=0;
				// The handler below reads msg.what 0 as success and 1 as failure, and casts
				// msg.obj to CommunityResponser in both cases.
				HBServiceApp service = new HBServiceApp(handler, context, true);
				service.sms_Community("0001","", "", "", String.valueOf(pageIndex), String.valueOf(category+1));
			}
			
		});
		// A missing bundle or key leaves name and phone null; they are only read once a message is
		// picked.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getString("NAME")!= null){
				name = bundle.getString("NAME");
			}
			if (bundle.getString("PHONE") != null){
				phone = bundle.getString("PHONE");
			}
		}
		
	}
	
	/**
	 * Builds a new dialog on each call from pageMsgs and pageIndex; the success case of the
	 * handler is its only caller.
	 */
	private void showSMSInfo(){
		View v=LayoutInflater.from(context).inflate(R.layout.new_rainmsg_list, null);
		ListView listview=(ListView) v.findViewById(R.id.raim_dilog_listview);
		TextView list_title = (TextView) v.findViewById(R.id.raim_list_title);
		dialog=new HBMyDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) v.findViewById(R.id.back), 85);
		HBSetLinearBackColor.setListBackColor(listview, 85);
		// The backdrop is drawn semi-transparent, and tapping it closes the dialog without sending
		// a request.
		Drawable d=getResources().getDrawable(R.drawable.contact_detail_out_back);
		d.setAlpha(120);
		v.findViewById(R.id.contact_detail_out_back).setBackgroundDrawable(d);
		v.findViewById(R.id.contact_detail_out_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}			
		});
		// next and last are looked up again on every call, so the listeners below always belong to
		// the dialog being shown.
		next=(Button) v.findViewById(R.id.raim_but_next);
		last=(Button) v.findViewById(R.id.raim_but_last);
		
		// Title and button states follow pageIndex. At 0 the next button is disabled, and at
		// pageCount-1 the last button is disabled.
		if (pageIndex==0) {
			list_title.setText("第一页");
			next.setEnabled(false);
			last.setEnabled(true);
		} else if (pageIndex==pageCount-1) {
			list_title.setText("最后一页");
			next.setEnabled(true);
			last.setEnabled(false);
		} else {
			int page = pageIndex + 1;
			list_title.setText("当前页码：" + page);
			next.setEnabled(true);
			last.setEnabled(true);
		}
		
		// Rows are numbered from 1: pageMsgs ["Hi","Yo"] gives rows "1.Hi" and "2.Yo".
		SimpleAdapter simpleAdapter= new SimpleAdapter(context, getPageRows(), R.layout.rainmsg_update_list, new String[]{"rainmsg_name"}, new int[]{R.id.rainmsg_update_list_name});
		listview.setAdapter(simpleAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				dialog.dismiss();

				Bundle bundle = new Bundle();
				bundle.putString("NAME", name);
				bundle.putString("PHONE", phone);
				// The dialog row index is used directly on pageMsgs, because getPageRows builds
				// one row per entry in the same order.
				bundle.putString("content",pageMsgs.get(position).toString());
				bundle.putString("iscomOrrain", "isRain");
				// The picked text is sent under "content" and marked "isRain", and this list
				// screen is finished after the switch.
				HBScreenSwitch.dismissContext();
				HBScreenSwitch.switchActivity(context,
						HBCreateComMessageApp.class, bundle);
				HBRainMessageListApp.this.finish();
			}			
		});
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Decrements first and sends a request only when the result is still 0 or more:
				// from page 3 it asks for page 2 and sets isNext, so a failure adds 1 back.
				pageIndex--;
				if (pageIndex>=0) {
					isNext=true;
					HBServiceApp service = new HBServiceApp(handler, context, true);
					service.sms_Community("0001","", "", "", String.valueOf(pageIndex), String.valueOf(category+1));
				}
				
			}			
		});
		last.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Increments first and sends a request only below pageCount: from page 8 it asks
				// for page 9, and a move to 10 sends nothing.
				pageIndex++;
				if (pageIndex<pageCount) {
					isNext=false;
					HBServiceApp service = new HBServiceApp(handler, context, true);
					service.sms_Community("0001","", "", "", String.valueOf(pageIndex), String.valueOf(category+1));
				}
				
			}			
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.setView(v);
		dialog.show();
	}

	/**
	 * The local list shadows the group field, so the category list is untouched; an empty pageMsgs
	 * gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getPageRows() {
		ArrayList<HashMap<String, Object>> group=new ArrayList<HashMap<String,Object>>();
		int len=pageMsgs.size();
		for (int i=0;i<len;i++){
			HashMap<String, Object> data=new HashMap<String, Object>();	
			data.put("rainmsg_name", i+1+"."+pageMsgs.get(i).toString());
			group.add(data);
		}
		return group;
	}

	/**
	 * Row order sets the category number that is sent: position p goes out as p+1, so inserting or
	 * moving a row changes what every later row requests.
	 */
	private void getMsgListData() {
		group=new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> data=new HashMap<String, Object>();	
		data.put("rainmsg_name", "经典短信");
		group.add(data);
		HashMap<String, Object> data1=new HashMap<String, Object>();	
		data1.put("rainmsg_name", "爱情短信");
		group.add(data1);
		HashMap<String, Object> data2=new HashMap<String, Object>();	
		data2.put("rainmsg_name", "节日短信");
		group.add(data2);
		HashMap<String, Object> data3=new HashMap<String, Object>();	
		data3.put("rainmsg_name", "搞笑短信");
		group.add(data3);
		HashMap<String, Object> data4=new HashMap<String, Object>();	
		data4.put("rainmsg_name", "整人短信");
		group.add(data4);
		HashMap<String, Object> data5=new HashMap<String, Object>();	
		data5.put("rainmsg_name", "结婚短信");
		group.add(data5);	
		HashMap<String, Object> data6=new HashMap<String, Object>();	
		data6.put("rainmsg_name", "祝福短信");
		group.add(data6);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen; held repeats and all other keys return
		// false and are not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return false;
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Dismisses the previous page's dialog first, so turning a page replaces the
				// dialog instead of stacking a second one.
				if (dialog!=null) {
					dialog.dismiss();
				}
				// pageMsgs is replaced before showSMSInfo, which reads it to build the rows.
				pageMsgs=((CommunityResponser)msg.obj).getSmses();
				showSMSInfo();
				if (!Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
				}
				HBDialogApp.destoryDialog();
				break;
			case 1:
				// undo the page change made before the failed request
				if (isNext) {
					pageIndex++;
				} else {
					pageIndex--;
				}				
				// The error text comes from the reply's description, so its wording is up to the
				// service.
				HBDialogApp.simpleDialog(context,null,0,R.string.dialog_title,
						((CommunityResponser)msg.obj).getDescription(), 0, R.string.button_back);	
				HBDialogApp.destoryDialog();
				if (!Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
