/*
 * Shows one contact passed as the serializable "contact" extra. Each phone number gets a row with
 * call and SMS buttons, and each email address gets a row that opens HBSendEmailApp. An invite
 * area is shown at the bottom. If a formatted phone equals an entry in TalkMain.webIMContacts, the
 * invite area is replaced by an IM group whose button opens MaxImChatActivity. Touching the invite
 * area picks a phone, using a chooser dialog when there are several, and opens
 * HBCreateComMessageApp. Every number is formatted by MaxContactUtil.formatNumber, and the same
 * string is used for display, calling, SMS and IM matching.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.app.sms.HBCreateComMessageApp;
import com.elneren.app.sms.HBSendEmailApp;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.dail.MyToast;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.MaxApplication;
import com.elneren.webinterface.WebIMContact;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactInfoActivity extends Activity {

	private Button returnButton;
	private LinearLayout callGroup;
	private LinearLayout emailGroup;
	private String name;
	private HBContactInfo contact;
	private TextView nameTextView;
	private LinearLayout inviteButton;
	private ImageView inviteImageView;
	private Button btnIM;
	private ImageView addreContactHeadImageView;
	private LinearLayout contactInfoIMGroup;
	private TextView imIdTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏	
		setContentView(R.layout.contact_info_layout);
		// The intent must carry "contact". Its name is also kept in name for the call buttons.
		contact = (HBContactInfo) getIntent().getSerializableExtra("contact");
		name = contact.user_name;
		emailGroup = (LinearLayout) findViewById(R.id.ContactInfoEmailGroup);
		callGroup = (LinearLayout) findViewById(R.id.ContactInfoCallGroup);
		returnButton = (Button) findViewById(R.id.ContactInfoReturnButton);
		returnButton.setOnClickListener(returnButtonOnClick);
		nameTextView = (TextView) findViewById(R.id.ContactInfoName);
		nameTextView.setText(contact.user_name);
		inviteButton = (LinearLayout) findViewById(R.id.AddreInfoBottomButton);
		inviteImageView = (ImageView) findViewById(R.id.AddreInfoBottomImageView);
		addreContactHeadImageView = (ImageView) findViewById(R.id.AddreContactHeadImageView);
		btnIM = (Button) findViewById(R.id.ContactInfoImButton);
		// A touch listener, rather than a click listener, is used so the image can switch between
		// pressed and normal states.
		inviteButton.setOnTouchListener(bottomButtonClick);
		
		contactInfoIMGroup = (LinearLayout) findViewById(R.id.ContactInfoIMGroup);
		imIdTextView = (TextView) findViewById(R.id.ContactInfoImIDTextView);
		// This must come after inviteButton, btnIM, contactInfoIMGroup and imIdTextView are looked
		// up, because it calls setInviteButtonVisibility, which uses them.
		initCallView(contact);
		initEmailView(contact);
		
	}

	private View.OnClickListener returnButtonOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnTouchListener bottomButtonClick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inviteImageView.setBackgroundResource(R.drawable.addre_search_button_pressed);
				break;
			case MotionEvent.ACTION_UP:
				inviteImageView.setBackgroundResource(R.drawable.addre_search_button_normal);
				judgeTelephoneNumber();
				break;
			}
			// Returning false leaves the touch event unconsumed.
			return false;
		}			
	};
	
	private void setInviteButtonVisibility(List<WebIMContact> webIMContacts, String phone){
		// This returns early once the invite area is hidden, so the first phone that matches wins
		// and later phones are not checked.
		if(webIMContacts == null || webIMContacts.size() == 0 || inviteButton.getVisibility() != View.VISIBLE){
			return;
		}
		WebIMContact c;
		for(Iterator<WebIMContact> iter = webIMContacts.iterator(); iter.hasNext();){
			c = iter.next();
			// The match is exact string equality between the formatted number and phone_. Only the
			// first matching IM contact is used.
			if(phone.equals(c.phone_)){
				imIdTextView.setText(c.imAccount_);
				inviteButton.setVisibility(View.GONE);
				contactInfoIMGroup.setVisibility(View.VISIBLE);
				btnIM.setOnClickListener(new IMButtonClick(c.imAccount_));
				addreContactHeadImageView.setBackgroundResource(R.drawable.addre_contact_head_add_im);
				break;
			}
		}
	}	
	
	private void judgeTelephoneNumber(){
		final int n = contact.cont_phones.size();
		// With more than one number a chooser dialog is shown, and its title includes the count,
		// for example "2". One number goes straight to the message screen, and none shows a toast.
		if(1 < n){
			final String []choices = new String [n];
			int i = 0;
			for(HashMap<String,Object> m : contact.cont_phones){
				// The choices follow cont_phones order, so the dialog's which index maps back to
				// the same number.
				choices[i] = MaxContactUtil.formatNumber(m.get(HBContactManage.CON_PHONE_MULT).toString());
				++i;
			}
			AlertDialog dialog = new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.btn_star)
		    .setTitle("当前联系人有" + n + "号码，请选择其中一个")
		    .setItems(choices, new DialogInterface.OnClickListener() {			
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	String nameSel = contact.user_name;
					String phoneSel = choices[which];
					Intent intent = new Intent();
					intent.putExtra("ADDRE_RECOMMEND_NAME", nameSel);
					intent.putExtra("ADDRE_RECOMMEND_PHONE", phoneSel);
					intent.setClass(ContactInfoActivity.this, HBCreateComMessageApp.class);
					startActivity(intent);
					// Finishing after the launch removes the contact screen from the back stack.
					finish();
				}
			})
			.create();
			dialog.show(); 
		}else if(1 == n){
			String nameSel = contact.user_name;
			String phoneSel = MaxContactUtil.formatNumber(contact.cont_phones.get(0).get(HBContactManage.CON_PHONE_MULT).toString());
			Intent intent = new Intent();
			intent.putExtra("ADDRE_RECOMMEND_NAME", nameSel);
			intent.putExtra("ADDRE_RECOMMEND_PHONE", phoneSel);
			intent.setClass(this, HBCreateComMessageApp.class);
			startActivity(intent);
			finish();
        }else if(n == 0){
        	new MyToast(MaxApplication.getInstance(),"抱歉,当前用户号码为空!");
        }
	}
	
	private void initCallView(HBContactInfo c) {
		
		// One inflated row is added per phone. callGroup becomes visible only if the contact has
		// at least one number.
		for (HashMap<String, Object> m : c.cont_phones) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.contact_info_call_item, null);
			final TextView t = (TextView) view
					.findViewById(R.id.ContactInfoCallNumber);
			final String callStr = MaxContactUtil.formatNumber(m.get(
					HBContactManage.CON_PHONE_MULT).toString());
			Button btnCall = (Button) view
					.findViewById(R.id.ContactInfoCallButton);
			Button btnSMS = (Button) view
					.findViewById(R.id.ContactInfoSMSButton);
			btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The contact's name is placed in MaxVoipDialPanel.cachedName right before
					// dialing callStr with MaxSettingConstant.callSetting.
					MaxVoipDialPanel.cachedName = name;
					MaxVoipDialPanel.makeOutgoingCall(ContactInfoActivity.this,
							callStr,
							MaxSettingConstant.callSetting);
				}
			});

			btnSMS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// SMS passes ADDRE_CALL_NAME and ADDRE_CALL_PHONE, while the invite path
					// passes the ADDRE_RECOMMEND_ keys. Both target HBCreateComMessageApp.
					intent.putExtra("ADDRE_CALL_NAME", nameTextView.getText()
							.toString());
					intent.putExtra("ADDRE_CALL_PHONE", callStr);
					intent.setClass(ContactInfoActivity.this,
							HBCreateComMessageApp.class);
					startActivity(intent);
					finish();
				}
			});
			t.setText(callStr);
			// This runs for every number. After the first match hides the invite area, later calls
			// return early.
			setInviteButtonVisibility(TalkMain.webIMContacts, callStr);
			callGroup.addView(view);
			callGroup.setVisibility(View.VISIBLE);
		}
	}
		
	private void initEmailView(HBContactInfo c){
		// The whole email row is clickable. emailGroup becomes visible only for contacts with at
		// least one address, and this screen stays open after the email screen starts.
		for(HashMap<String,Object> m : c.email_address){
			View view = LayoutInflater.from(this).inflate(R.layout.contact_info_email_item, null);
			TextView t = (TextView)view.findViewById(R.id.ContactInfoEmailText);
			final String email = m.get(HBContactManage.CON_EMAIL).toString();
			t.setText(email);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ContactInfoActivity.this, HBSendEmailApp.class).putExtra("email_address", email));
				}
			});
			emailGroup.addView(view);
			emailGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the IM account of the matched contact, so each button opens a chat with that account.
	 */
	class IMButtonClick implements View.OnClickListener{
		private String jidStr;
		
		public IMButtonClick(String jidStr){
			this.jidStr = jidStr;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ContactInfoActivity.this,MaxImChatActivity.class);
			// ChatId is the IM account followed directly by HBSystemInfo.GetImAddress().
			intent.putExtra("ChatId", jidStr + HBSystemInfo.GetImAddress());
			startActivity(intent);	
			finish();
		}
	}
	
}
