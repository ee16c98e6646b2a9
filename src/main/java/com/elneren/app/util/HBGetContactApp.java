/*
 * Lets the user pick one contact from the address book and returns the name and number to a
 * Handler. The constructor flattens every contact list from HBContactManage into rows, skipping
 * contacts with no phone. getDialog then builds a list dialog over those rows, which the caller
 * must show. Tapping a contact with one number sends SEL_CONTACT at once. A contact with several
 * numbers goes to HBDialogApp.choicePhoneDialog with the same handler, so either path delivers the
 * same message shape.
 */
package com.elneren.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elneren.app.R;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 获取联系人通讯录
 * */
public class HBGetContactApp {
		
		public HBGetContactApp(Context context,Handler hand){
			
			this.context = context;
			this.handler = hand;
			
			// Contacts are read once here; later address book changes need a new instance.
			initData();
		}
		
		/**
		 * 获取对话框
		 * */
		public HBMyDialog getDialog(){
			ListView lv = new ListView(context);
			
			try{				
				// An adapter failure is swallowed and leaves the list empty, but the dialog is
				// still returned.
				SimpleAdapter adapter = new SimpleAdapter(context, contact, R.layout.sim_list, new String[]{HBContactManage.CON_NAME}, new int[]{R.id.sim_name});
				lv.setAdapter(adapter);		
			}catch(Exception e){
				
			}
			lv.setBackgroundResource(com.elneren.app.R.color.dialog_back);
			lv.setCacheColorHint(0);
			lv.setSelector(R.drawable.contact_selector);

			// A new dialog is made on each call and kept in the field the click listener
			// dismisses, so a tap closes only the latest one.
			dialog = new HBMyDialog(context);
			dialog.setTitle("请选择手机号码");
			lv.setOnItemClickListener(itemClickListener);
			dialog.setView(lv);
			
			return dialog;
		}
		
	    //初始化联系人数据
		@SuppressWarnings("unchecked")
		private void initData(){
			
			contact = new ArrayList<HashMap<String, Object>>();
			try{
				
				Map<String, List<HBContactInfo>> data = HBContactManage.getAllContact();					
				Iterator iterator = data.entrySet().iterator();
				
				while (iterator.hasNext()){
														
					Map.Entry<String, List<HBContactInfo>> entry = (Map.Entry<String, List<HBContactInfo>>)iterator.next();
					List<HBContactInfo> val = entry.getValue();
						
					for(int i = 0; i < val.size();i++){
							
						HBContactInfo info = val.get(i);
						// Contacts without a phone are dropped, so the click listener can assume
						// at least one number. Any exception ends loading and keeps the rows added
						// so far.
						if(info.cont_phones.size() > 0){
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(HBContactManage.CONINFO_TYPE, info);
							map.put(HBContactManage.CON_NAME, info.user_name);
							contact.add(map);
						}
					}					
				}					
							
			}catch(Exception e){
					
			}	
		}
		
		/**
		 * 列表点击监听器
		 * */
		 @SuppressWarnings("unchecked")
	   private AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener(){

	      @Override
		  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		    // position matches contact because the adapter was built on that same list.
		    HBContactInfo info = (HBContactInfo) contact.get(position).get(HBContactManage.CONINFO_TYPE);
			if(info.cont_phones.size() == 1){
				try{
					HashMap<String, Object> selPeople = new HashMap<String, Object>();
					selContact = new ArrayList<HashMap<String, Object>>();
					selPeople.put(HBContactManage.CON_NAME, info.user_name);
					selPeople.put(HBContactManage.CON_PHONE, info.cont_phones.get(0).get(HBContactManage.CON_PHONE_MULT));
					selContact.add(selPeople);
					
					//通过handler传递选择结果
					Message msg = new Message();
					msg.what = HBDefine.SEL_CONTACT;
					msg.obj = selContact;
					handler.sendMessage(msg);
					dialog.dismiss();
				}catch(Exception e){
					dialog.dismiss();
				}
			}else{
				//多个号码时显示号码选择对话框
				HBDialogApp.choicePhoneDialog(context, handler, info.user_name, info.cont_phones);

				// This dialog closes right after the picker opens; the picker then reports to the
				// same handler.
				dialog.dismiss();
			}
		}
	   };
	   
	   private ArrayList<HashMap<String, Object>> contact;
	   private ArrayList<HashMap<String , Object>> selContact;
	   private Handler handler = null;
	   private Context context = null;
	   private HBMyDialog dialog = null;
}
