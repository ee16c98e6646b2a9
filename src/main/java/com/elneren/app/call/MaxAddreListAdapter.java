/*
 * A list adapter that shows one row per phone contact, with the name, a button that opens the
 * contact's details, and a portrait that changes when any of the contact's numbers matches an IM
 * contact. Each getView inflates a fresh row and starts a background thread that checks the
 * numbers against TalkMain.webIMContacts. The thread posts the Boolean result to a Handler made on
 * the calling thread, which updates the portrait there.
 */
package com.elneren.app.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.webinterface.WebIMContact;

import java.util.HashMap;
import java.util.List;

/**
 * 装载手机联系人的通讯录
 */
public class MaxAddreListAdapter extends BaseAdapter{
	private Context context;
	private List<HBContactInfo> contacts;
	/**
	 * Search text to highlight in names; null or empty shows the names plain.
	 */
	private String editStr;
	
	public MaxAddreListAdapter(Context context, List<HBContactInfo> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
	}
	
	public void setEditStr(String editStr) {
		this.editStr = editStr;
	}
	
	public List<HBContactInfo> getContacts() {
		return contacts;
	}

	public void setContacts(List<HBContactInfo> contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is not reused, so every call inflates a new row and starts a new lookup
		// thread.
		View view = inflater.inflate(R.layout.max_addre_contact_item, null);
		TextView  nameTextView = (TextView) view.findViewById(R.id.ContactName);
		Button rightButton = (Button) view.findViewById(R.id.AddreRightButton);
		ImageView headImageView = (ImageView) view.findViewById(R.id.FriendItemPortrait);
		
		final HBContactInfo c = contacts.get(position);
		if(c != null){
			if(editStr != null && !"".equals(editStr)){
				changeTextColor(nameTextView, c);
			}else{
				nameTextView.setText(c.user_name);
			}
		}
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("contact", c);
				intent.setClass(context, ContactInfoActivity.class);
				// The request goes through MaxContactApp.maxContactApp with
				// ACTIVITY_RESULT_CONTACT_INFO, so the result reaches that activity rather than
				// this adapter.
				MaxContactApp.maxContactApp.startActivityForResult(intent, MaxContactApp.ACTIVITY_RESULT_CONTACT_INFO);
			}
		});
		// A Handler made without a looper argument binds to the current thread's looper, so
		// handleMessage runs on the thread that built the row.
		Handler handler = new SettingHeadHandler(headImageView);
		SettingHeadTherad therad = new SettingHeadTherad(TalkMain.webIMContacts, c, handler);
		therad.start();
		return view;
	}
	
	class SettingHeadTherad extends Thread{
		Handler handler;
		List<WebIMContact> webIMContacts;
		HBContactInfo contact;
		
		public SettingHeadTherad(List<WebIMContact> webIMContacts, HBContactInfo contact, Handler handler){
			this.webIMContacts = webIMContacts;
			this.contact = contact;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			Message m = new Message();
			m.obj = isImUser(webIMContacts, contact);
			handler.sendMessage(m);
		}
	}
	
	class SettingHeadHandler extends Handler{
		
		private ImageView imageView;
		
		public SettingHeadHandler(ImageView imageView){
			this.imageView = imageView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			boolean isImUser = (Boolean) msg.obj;
			if(isImUser){
				imageView.setBackgroundResource(R.drawable.addre_contact_head_add_im);
			}
		};
	}
	
	
	private boolean isImUser(List<WebIMContact> webIMContacts ,HBContactInfo c){
		// Each stored number is normalised with formatNumber before it is compared with phone_,
		// and the first match returns true; a null or empty IM list, or a contact with no numbers,
		// gives false. Every entry must hold a CON_PHONE_MULT value, since toString is called on
		// it.
		for (HashMap<String, Object> m : c.cont_phones) {
			String phoneNumber = MaxContactUtil.formatNumber(m.get(HBContactManage.CON_PHONE_MULT).toString());//号码
			if(webIMContacts != null && webIMContacts.size() != 0){
				for (WebIMContact webIMContact : webIMContacts) {
					if(phoneNumber.equals(webIMContact.phone_)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private SpannableStringBuilder getSpannableString(int color, String str, int sNum, int eNum) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the
        // colour.
        spannable.setSpan(span, sNum, eNum,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
	}
	
	private void changeTextColor(TextView nameTextView,HBContactInfo c){
		String cName = c.user_name;
		if(cName != null){
			// Only the first occurrence is coloured: with name "abcab" and editStr "ca", indexOf
			// gives 2 and the span runs from 2 to 4. A name without the string gets no text set
			// here at all.
			if(cName.contains(editStr)){
				nameTextView.setText(getSpannableString(Color.GREEN, cName, cName.indexOf(editStr), cName.indexOf(editStr)+editStr.length()));
			}
		}
	}
	

}
