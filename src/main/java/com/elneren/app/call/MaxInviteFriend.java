/*
 * Lets the user pick phone contacts to message. Each row shows a contact with a tick box, and a
 * tap or the select-all button resolves one number per contact, asking in a dialog when there are
 * several. Chosen names and numbers go into the static msgContactMap keyed by list position, while
 * the adapter's isChecks array holds the tick shown on each row; the two are updated together. The
 * OK button opens the compose-message screen only when the map is non-empty. The return button,
 * the cancel button and the back key each clear the map before closing.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.sms.HBCreateComMessageApp;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.dail.MyToast;
import com.elneren.project.im.MaxApplication;

import java.util.HashMap;
import java.util.List;

public class MaxInviteFriend extends Activity {

	private LinearLayout inviteFriendGroup;//主布局
	private TextView  inviteFriendName;//人名
	private Button cancelButton, okButton, noButton, selectAllButton;//返回，确定，取消和全选
	private ListView inviteFriendListView;//联系人列表
	private MaxInviteFriendListAdapter adapter;//联系人列表适配器
	private View[] view;//列表相关视图
	private Button[] checkBox;//列表的选择框
	private List<HBContactInfo> contacts;//联系人列表
	private Boolean[] isCheck;//是否选择
	private boolean isSelectAll = false;//是否全选
	
	public class MsgContact {
		public String number;
		public String name;
	}
	
	/**
	 * Static, so selections outlive this activity; keys are row positions in contacts, and the OK
	 * button passes nothing else to the next screen.
	 */
	public static HashMap<Integer, MsgContact> msgContactMap = new HashMap<Integer, MsgContact>();
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏模式
        setContentView(R.layout.invite_friend_layout);
        inviteFriendGroup = (LinearLayout)findViewById(R.id.InviteFriendGroup);       
        selectAllButton = (Button)findViewById(R.id.SelectAllCheckBox);//全选check按钮
        selectAllButton.setOnClickListener(selectAllClick);//添加全选button的单击监听器
        cancelButton = (Button)findViewById(R.id.InviteFriendReturnButton);//返回按钮
        //添加取消button的单击监听器
        cancelButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Clearing here matters because the map is static: without it, picks would carry
				// over into the next visit to this screen.
				msgContactMap.clear();
				MaxInviteFriend.this.finish();
			}
		});
        
        initList(); //填充选择联系人列表
        okButton = (Button)findViewById(R.id.InviteFriendOk);//确定按钮
        okButton.setOnClickListener(okClick);//添加确定button的单击监听器
        noButton = (Button)findViewById(R.id.InviteFriendNo);//取消按钮
        noButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				msgContactMap.clear();
				MaxInviteFriend.this.finish();		
			}
		});
	}
    
    //初始化列表，填充联系人
    private void initList() {
    	// The adapter sizes its isChecks array from this list once, so positions in the map, the
    	// array and the list stay aligned only while this same list is shown.
    	contacts = HBContactManage.getHBContactInfo();
    	inviteFriendListView = (ListView)findViewById(R.id.InviteFriendListView);
    	
    	adapter = new MaxInviteFriendListAdapter(MaxInviteFriend.this, contacts);
		inviteFriendListView.setAdapter(adapter);
		//填充联系人列表并添加 OnItemClick 事件
		inviteFriendListView.setOnItemClickListener(listViewItemClick);
    }

    private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A ticked row is unticked at once, but an unticked row becomes ticked only after
			// judgeTelephoneNumber stores a number, which for a multi-number contact waits on the
			// dialog.
			if (adapter.isChecks[position]){
				if (msgContactMap.get(position) != null){
					msgContactMap.remove(position);
				}
				adapter.isChecks[position] = false;
				adapter.notifyDataSetChanged();
			}else {
				judgeTelephoneNumber(position);
			}
		}

	};
	
	/**
	 * Resolves one phone number for the contact at index and records it under that index. With
	 * several numbers, e.g. three, a dialog lists all three, and choosing item 1 stores
	 * choices[1]. With one number it stores that number directly. With none it only shows a toast
	 * and leaves the row unticked.
	 */
	private void judgeTelephoneNumber(final int index) {

        int n = contacts.get(index).cont_phones.size();

		if (1 < n) {
			 final String[] choices = new String[n];
			int i = 0;
			for (HashMap<String, Object> m : contacts.get(index).cont_phones) {
				choices[i] = m.get(HBContactManage.CON_PHONE_MULT).toString();
				i++;
			}

			AlertDialog dialog = new AlertDialog.Builder(MaxInviteFriend.this)
					.setIcon(android.R.drawable.btn_star)
					.setTitle("当前联系人有" + n + "号码，请选择其中一个")
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MsgContact m = new MsgContact();
							m.name = contacts.get(index).user_name;
							m.number = choices[which];
							msgContactMap.put(index, m);
							
							adapter.isChecks[index] = true;
							adapter.notifyDataSetChanged();
						}
					}).create();
			dialog.show();
		}else if (1 == n) {	
			MsgContact m = new MsgContact();
			m.name = contacts.get(index).user_name;
			m.number = contacts.get(index).cont_phones.get(0).get(
					HBContactManage.CON_PHONE_MULT).toString();
			msgContactMap.put(index, m);

			adapter.isChecks[index] = true;
			adapter.notifyDataSetChanged();
		} else if (n == 0) {
			new MyToast(MaxApplication.getInstance(), "抱歉,当前用户号码为空!");	
		}
	}
    
    private View.OnClickListener selectAllClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Deselecting walks every position, so every key the map can hold, being a row
			// position, is removed.
			if (adapter.isSelectAll){
				for (int i = 0; i < adapter.isChecks.length; i++){
					adapter.isChecks[i] = false;
					msgContactMap.remove(i);
				}
				adapter.notifyDataSetChanged();
				adapter.isSelectAll = false;
				v.setBackgroundResource(R.drawable.check_bg);
			}else {
				
				// Each contact with several numbers opens its own dialog, so selecting all can
				// stack several dialogs at once. A row is ticked once its number is picked, as a
				// tap on it does; one without a number, or whose dialog is dismissed, stays as it was.
				for (int i = 0; i < adapter.isChecks.length; i++){
					// Rows already in the map keep their tick; judgeTelephoneNumber then runs for
					// every row anyway, so a single-number contact is stored again and a
					// multi-number one is asked again.
					adapter.isChecks[i] = msgContactMap.containsKey(i);
					judgeTelephoneNumber(i);
				}
				adapter.notifyDataSetChanged();
				adapter.isSelectAll = true;
				
				v.setBackgroundResource(R.drawable.check_select_bg);
			}
		}
	};

    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back event is handled, clearing the map like the cancel buttons; repeats
		// and other keys return false as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			msgContactMap.clear();
			MaxInviteFriend.this.finish();
			
			return true;
		}
		
		return false;
	}
    
    private View.OnClickListener okClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (MaxInviteFriend.msgContactMap.size() != 0){
				Intent intent = new Intent();
				intent.setClass(MaxInviteFriend.this, HBCreateComMessageApp.class);
				startActivity(intent);
			}else {
				new MyToast(MaxApplication.getInstance(), "请选择联系人！");
			}
		}
	};
}
