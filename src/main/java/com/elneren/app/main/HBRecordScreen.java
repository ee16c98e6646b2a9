/*
 * Shows a merged call history, newest first, inside an ActivityGroup whose body frame is shared
 * with the bottom bar. onCreate opens a progress dialog and loads the records on a background
 * thread. That thread stores them in the shared list field and posts GET_CALL_RECORDS_FINISH to
 * handler, which closes the dialog and builds the list view through initView on the main thread.
 * The edit button toggles a selection mode (isback): in that mode, taps mark rows in savePhone,
 * and each marked row shows a delete button. Outside that mode, a tap starts a VoIP call, and the
 * following onResume adds that call's record to list and re-sorts it.
 */
package com.elneren.app.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.call.HBInCallActivity;
import com.elneren.app.call.MaxVoipDialPanel;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.MaxClearCallDialog;
import com.elneren.db.conf.HBRecordInfo;
import com.elneren.db.util.HBRecordUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <br>功能简述:通话记录主类
 */
public class HBRecordScreen extends ActivityGroup{
    /**
     * Set by getView for the row it is binding and read by setView, so setView only targets the
     * right row when it is called from inside getView.
     */
    private ViewHolder localViewHolder;
    private Context context;
	private HBMainBottom bottom;
	private ListView lv;
    private View load_view;
    /**
     * Each row is a map keyed "nickname", "timedescription", "phone", "status", "talkTime",
     * "type", "id", "time" and "date"; the adapter reads it live, so changes show after
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> list;
    /**
     * Rows marked in edit mode, matched by reference rather than by content; it is null whenever
     * edit mode is off.
     */
    public ArrayList<HashMap<String, Object>> savePhone = null;
    private FrameLayout middlemodel;
    
    private Button record_edit;
    private Button record_flush;
    private HBBaseAdapter_callrecord adapter;
    /**
     * Values carried in Message.arg1 and dispatched by handler.
     */
    public static final int GET_CALL_RECORDS_FINISH = 1;/**< 读取通话记录完成 */
	public static final int DEL_CALL_RECORDS_FINISH = 2;/**< 删除选中通话记录完成 */
    /**
     * True while edit mode is on; it decides what a row tap and the back key do.
     */
    private boolean isback;
    private PopupWindow pw = null;
    
    /**
     * Set when a row tap starts a call, so the next onResume adds that call's record to the list.
     */
    private boolean isCall;
    /**
     * Static reference to the most recently created instance.
     */
    public static HBRecordScreen hbRecordScreen;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_module_layout);
        hbRecordScreen = HBRecordScreen.this;
        context =  HBRecordScreen.this;
		middlemodel = (FrameLayout) this.findViewById(R.id.containerBody);
		bottom = (HBMainBottom) findViewById(R.id.bottom_btn_layout);
		bottom.bindLinearLayout(this, middlemodel,"");
		
		// The dialog stays open until handler receives GET_CALL_RECORDS_FINISH.
		HBDialogApp.responsionDialog(context,R.string.respon_title,"正在获取通话记录，请稍候...");
        new Thread(new Runnable() {
			@Override
			public void run() {
				// list is assigned before the message is sent, so handler sees the loaded data
				// when it calls initView.
				list = getRecordData();
				Message msg = handler.obtainMessage();
				msg.arg1 = GET_CALL_RECORDS_FINISH;
				handler.sendMessage(msg);
			}
		}).start();
    }   
    
   
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_noicon_but:
            	// Both buttons do nothing while the list is null or empty.
            	if(list != null && list.size() > 0){
            		// The mode is read from the button's own text; a new adapter is set in both
            		// branches so every row rebinds, and leaving the mode drops all marks.
            		if (record_edit.getText().equals("编辑")) {
            			isback=true;
            			record_edit.setText("取消");
            			adapter = new HBBaseAdapter_callrecord(true);
            			lv.setAdapter(adapter);
            		}else{
            			isback=false;
            			record_edit.setText("编辑");
            			adapter = new HBBaseAdapter_callrecord(false);
            			lv.setAdapter(adapter);
            			savePhone=null;
            		}
            	}
            	break;
            case R.id.right_noicon_but:
            	if(list != null && list.size() > 0){
            		clearRecordsNotify();
            	}
                break;
            default:
                break;
            }
        }
    };
    /** 初始化布局*/
    public void initView(boolean visible) {
    	// A fresh layout is inflated on each call and replaces whatever the body frame held;
    	// visible is handed to the adapter as isDisplay.
    	load_view = LayoutInflater.from(context).inflate(R.layout.callrecord_main, null);
    	record_edit= (Button) load_view.findViewById(R.id.left_noicon_but);
    	record_edit.setOnClickListener(clicklistener);
    	record_flush= (Button) load_view.findViewById(R.id.right_noicon_but);
    	record_flush.setOnClickListener(clicklistener);
        TextView centerTv = (TextView) load_view.findViewById(R.id.center_noicon_text);
        centerTv.setText("通话记录");
        record_edit.setText("编辑");
        record_flush.setText("清空");
        // When loading produced null, no adapter or item listener is attached, but the header and
        // buttons are still shown.
        if (list!= null) {
            	adapter = new HBBaseAdapter_callrecord(visible);
    			lv = (ListView) load_view.findViewById(R.id.callrecord_listview);
    			lv.setAdapter(adapter);
    			lv.requestFocus();
    			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> arg0, View arg1,
    						int position, long arg3) {
    						String nickname = (String) list.get(position).get("nickname");
    						String phone =(String) list.get(position).get("phone");
    						if (nickname == null) {
    							nickname = "未知";
    						}
    						// Tapping toggles the row's map in savePhone: with [A, B], tapping B
    						// removes it at i=1; tapping C reaches i=1, where i+1 equals the size
    						// 2, so C is appended.
    						if (isback) {
    							if (savePhone==null) {
    								savePhone = new ArrayList<HashMap<String,Object>>();
    							}
	    						int savePhone_len;
	    						int i;
	    						HashMap<String, Object> hashmap = list.get(position);
								savePhone_len = savePhone.size();
								if (savePhone_len > 0) {
									for (i = 0; i < savePhone_len; i++) {
										HashMap<String, Object> data = savePhone.get(i);
										// 移除选中选项
										if (data == hashmap) {
											savePhone.remove(i);
											break;
										}
										if ((i + 1) == savePhone_len) {
											savePhone.add(hashmap);
										}
									}
								} else {
									savePhone.add(hashmap);
								}
    							adapter.notifyDataSetChanged();
    						} else {
    							// The name is cached before the call starts and is passed again in
    							// the bundle the in-call screen reads.
    							isCall = true;								
    							MaxVoipDialPanel.cachedName = nickname;
    							HBMainScreen.voip.call(phone);
    							
    							Bundle bundle = new Bundle();
    							bundle.putString("CALL_PHONE",phone);
								bundle.putString("CALL_NAME",MaxVoipDialPanel.cachedName);
								bundle.putString("CALL_FLAG","outgoing");
								bundle.putString("CALL_TYPE","voip");
								HBScreenSwitch.switchActivity(HBRecordScreen.this, HBInCallActivity.class, bundle);
    						}
    				}
    			});
    	}
    	// The animation is attached before the view is added, so it plays as the view enters the
    	// frame.
    	load_view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.mid_animation));
    	middlemodel.removeAllViews();
    	middlemodel.addView(load_view);
    	middlemodel.requestFocus();
    }
    
	/**
	 * 从记录表中获得所有通话记录
	 */
	private ArrayList<HashMap<String, Object>> getRecordData()
	{
		// Merges the app's own records with the system call log into one list, then sorts it
		// newest first; a null result from getAllRecords makes the whole method return null.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		try
		{
			List<HBRecordInfo> allList = HBRecordUtil.getAllRecords();
			if (allList == null)
			{
				return null;
			}
			for (int i = 0; i < allList.size(); i++)
			{
				HashMap<String, Object> maplist = new HashMap<String, Object>();
				HBRecordInfo mHBRecordInfo = allList.get(i);
				String name = mHBRecordInfo.name();
				String phone = mHBRecordInfo.phone();
				// An app record whose name just repeats its number is shown under the unknown
				// label instead.
				if(name != null && name.equals(phone)){
					name = "未知";
				}
				maplist.put("nickname", name);
				maplist.put("timedescription", mHBRecordInfo.timeDescription());
				maplist.put("phone", phone);
				maplist.put("status", mHBRecordInfo.status());
				// App records carry no talk time, so their rows show an empty duration.
				maplist.put("talkTime", "");
				maplist.put("type", mHBRecordInfo.RecordType());
				maplist.put("id", mHBRecordInfo.id());
				maplist.put("time", mHBRecordInfo.time());
				maplist.put("date", mHBRecordInfo.date());
				
				list.add(maplist);
			}
			ArrayList<HBRecordInfo> systemCallRecords = (ArrayList<HBRecordInfo>) HBRecordUtil.getSystemCallRecords(context);
			for(HBRecordInfo mHBRecordInfo:systemCallRecords){
				HashMap<String, Object> maplist = new HashMap<String, Object>();
				String phone = mHBRecordInfo.phone();
				// System log entries take their name from a contact lookup by phone number.
				String contactName = HBContactManage.getContactNameFromPhoneNum(context, phone);
				maplist.put("nickname", contactName);
				maplist.put("timedescription", mHBRecordInfo.timeDescription());
				maplist.put("phone", phone);
				maplist.put("status", mHBRecordInfo.status());
				maplist.put("talkTime", mHBRecordInfo.talkTime());
				maplist.put("type", mHBRecordInfo.RecordType());
				maplist.put("id", mHBRecordInfo.id());
				maplist.put("time", mHBRecordInfo.time());
				maplist.put("date", mHBRecordInfo.date());
				list.add(maplist);
			}
			// Sorting happens only after both sources are added; any exception before it skips the
			// sort and returns the rows added so far.
			Collections.sort(list,new SortByTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
    /**
     * Counts and positions come straight from the outer list, so the adapter must be notified
     * after each change to it.
     */
    public class HBBaseAdapter_callrecord extends BaseAdapter {
        private LayoutInflater layoutInflater;        
        private boolean isDisplay;

        public HBBaseAdapter_callrecord(boolean isDisplay) {
        	this.isDisplay = isDisplay;
		}
        
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets its views looked up once and kept in a ViewHolder tag; a reused row
            // reads them back from the tag.
            HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
            int type = 0;
            if (convertView == null) {
                layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                localViewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.callrecord_list,null, false);
                localViewHolder.callrecord_nickname = (TextView) convertView.findViewById(R.id.callrecord_nickname);
                localViewHolder.img_callrecord_type = (ImageView) convertView.findViewById(R.id.img_callrecord_type);
                localViewHolder.record_header_img = (ImageView) convertView.findViewById(R.id.record_header_img);
                localViewHolder.text_callrecord_type = (TextView) convertView.findViewById(R.id.text_callrecord_type);
                localViewHolder.record_del_okbtn = (Button) convertView.findViewById(R.id.record_del_okbtn);
                localViewHolder.talk_time = (TextView) convertView.findViewById(R.id.talk_time);
                //记录数据
                convertView.setTag(localViewHolder);
            } else {
                localViewHolder = (ViewHolder) convertView.getTag();
            }            
            String nickName = (String) map.get("nickname");
            // A null name shows the unknown label, while an empty name shows the phone number in
            // its place.
            if(nickName == null){
				nickName = "未知";
            }
            String phone = (String) map.get("phone");
            if(nickName != null && nickName.equals("")){
            	localViewHolder.callrecord_nickname.setText(phone);
            }else{
            	localViewHolder.callrecord_nickname.setText(nickName);
            }
            
            String talkTime = (String) map.get("talkTime");
            
            // The status is parsed from its string form, so an Integer or a numeric String both
            // work: 1 is incoming, 2 outgoing, 3 missed.
            Object status = map.get("status");      
            String rowType = null;
            if (status != null) {
            	rowType = status.toString();
            }
            if (rowType != null) {
            	type = Integer.valueOf(rowType);
            }
            // A reused row is cleared first, so status 0 or any unlisted value shows no type
            // icon, label or talk time.
            localViewHolder.img_callrecord_type.setImageDrawable(null);
            localViewHolder.text_callrecord_type.setText("");
            localViewHolder.talk_time.setText("");
            switch (type) {
				case 0:
				    break;
	            case 1:// 来电
	            	setView(R.color.call_record_title_white, R.drawable.incoming, R.string.incoming, talkTime);
	            	break;
	            case 2:// 去电
	            	setView(R.color.call_record_title_white, R.drawable.out_going, R.string.out_going, talkTime);
	            	break;
	            case 3:// 未接
	            	// Missed calls pass an empty talk time, and this case then falls into default,
	            	// which only breaks.
	            	setView(R.color.call_record_title_red, R.drawable.missed,R.string.missed,"");
	            default:
	                break;
            }
            // The time view is looked up on each bind instead of being kept in the holder.
            TextView callrecord_time = (TextView) convertView.findViewById(R.id.callrecord_time);
            callrecord_time.setText(map.get("timedescription").toString());
            // Outside edit mode savePhone is null, and the delete button's visibility is left as
            // it is.
            if (savePhone != null) {
				boolean isSelected = false;
				for (HashMap<String, Object> hashMap : savePhone) {
					if (hashMap == map) {
						// 设置可见
						localViewHolder.record_del_okbtn.setVisibility(View.VISIBLE);
						// The listener captures the position of this bind, which delMsg uses as an
						// index into list.
						localViewHolder.record_del_okbtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										delMsg(position);
									}
						});
						isSelected = true;
						break;
					}
				}
				if (!isSelected) {
					// 设置不可见
					localViewHolder.record_del_okbtn.setVisibility(View.GONE);
				}
            }
            return convertView;
        }
        /**
         * A row of type 2 is deleted from the app's record store by its date, and a row of type 1
         * from the system call log by _id; any other type is only removed from the list.
         */
        private void delMsg(int position) {
            HashMap<String, Object> map = list.get(position);
            int type = (Integer) map.get("type");            
            if (type == 2) {
                String[] deleteWhereCol = { "date" };
                String[] deleteVal = { map.get("date").toString() };
                HBRecordUtil.deleteRecord(deleteWhereCol, deleteVal);
            } else if (type == 1) {
            	long id = (Long)map.get("id");
            	getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
            }
            list.remove(position);
            notifyDataSetChanged();
            // Once the last row is gone, edit mode's button is reset and disabled, since there is
            // nothing left to select.
            if(list.size() == 0){
            	record_edit.setText("编辑");
            	record_edit.setEnabled(false);
            }
        }
    }
    
    /**
     * Fills the type icon, label and talk time of the row held in localViewHolder; for example,
     * status 1 sets the incoming icon and label plus the row's talk time.
     */
    public void setView(int colorId, int imgType, int strId, String talk_time) {
    	localViewHolder.img_callrecord_type.setImageResource(imgType);
        localViewHolder.text_callrecord_type.setText(strId);
        localViewHolder.talk_time.setText(talk_time);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) {
			// In edit mode, back only leaves the mode, with the same steps as the cancel button;
			// otherwise it finishes the screen.
			if(isback){
    			adapter = new HBBaseAdapter_callrecord(false);
				lv.setAdapter(adapter);
    			isback=false;
    			record_edit.setText("编辑");
    			savePhone=null;
			}else{
				this.finish();
			}
			return true;
		} else {
			return false;
		}
	}
    
    
	/**
	 * Clearing is handed to a separate dialog activity.
	 */
	private void clearRecordsNotify() {
		context.startActivity(new Intent(context, MaxClearCallDialog.class));
	}
	
	 /**
	  * It runs on the main thread, so view changes requested by the loader thread happen here.
	  */
	 public Handler handler = new Handler() {
	 @Override
	 public void handleMessage(Message msg) {
		    if (msg.arg1 == GET_CALL_RECORDS_FINISH) {
	        	HBDialogApp.destoryDialog();
	        	boolean hasCallRecord = true;
	        	// A null or empty list is passed on as false, so the adapter is built with
	        	// isDisplay off.
	        	if(list == null || list.size() == 0){
	        		hasCallRecord = false;
	        	}
	        	initView(hasCallRecord);
			}else if(msg.arg1 == DEL_CALL_RECORDS_FINISH) {
	        	//删除数据
	        	HBDialogApp.destoryDialog();
	        	// This is also the message handled after a deletion run; it refreshes the rows and
	        	// disables editing when none remain.
	        	adapter.notifyDataSetChanged();
	        	if(list.size() == 0){
	        		record_edit.setText("编辑");
	        		record_edit.setEnabled(false);
	        	}
	        }
	      super.handleMessage(msg);
	    }
	 };
	 
	//比较时间
	class SortByTime implements Comparator<HashMap<String, Object>> {
        @Override
        public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
        	// The sign of the difference gives a descending order without narrowing a long to int:
        	// with o1.time 2000 and o2.time 1000, t is 1000, so -1 puts o1 first.
        	long t = (Long)o1.get("time") - (Long)o2.get("time");
        	if(t>0){
            	return -1;
            }else if(t<0){
            	return 1;
            }
            return 0;
        }
	}
	 
	/**
     * #############################内部类#############################
     */
    class ViewHolder {
		 TextView callrecord_nickname;
		 ImageView img_callrecord_type;
		 TextView callrecord_time;
		 ImageView record_header_img;
		 TextView text_callrecord_type;
		 TextView talk_time;
		 Button record_del_okbtn; 
    }
    
    @Override
    protected void onResume() {
    	// Runs only once after a call started from a row tap; isCall is cleared before use.
    	if(isCall){
    		isCall = false;
    		HBRecordInfo record = HBInCallActivity.record;
    		if(record != null){
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			String name = record.name();
    			map.put("nickname", name);
    			// The record's date string is parsed with this pattern to get both the displayed
    			// description and the sort key "time".
    			Date date = HBRecordUtil.dateFormat(record.date(),"yyyy-MM-dd HH:mm:ss");
    			map.put("timedescription", HBRecordUtil.getTimeDescription(date));
    			String phone = record.phone();
    			map.put("phone", phone );
    			map.put("status", record.status());
    			map.put("talkTime", "");
    			// Type 2 marks the row as the app's own record, so delMsg deletes it by its date.
    			map.put("type", 2);
    			map.put("time", date.getTime());
    			map.put("date", record.date());
    			list.add(map);
    			// The new row is appended and then sorted into place by time.
    			Collections.sort(list,new SortByTime());
    			adapter.notifyDataSetChanged();
    		}
    	}
    	super.onResume();
    }
}
