/*
 * Builds a multi-select recipient dialog for group messages and hands the chosen names and numbers
 * to a Handler when the positive button is pressed. Contact rows, each holding a name and the
 * contact's full phone list, are loaded once in the constructor. savePhone holds the rows shown as
 * checked, choiceContact holds the name and single number sent out, and selectedCount caps the
 * selections. A tap toggles a row: contacts with one number are added at once, while contacts with
 * several go through HBDialogApp.choicePhoneDialog and are added only when phoneHandler receives
 * the chosen number. Cancel sends nothing but keeps the selection fields, so a later getDialog on
 * the same instance shows the earlier checks.
 */
package com.elneren.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
public class HBGetContactSMSApp {
		
	    /**
	     * Item view shared across getView calls; each call overwrites it before returning it.
	     */
	    private View view = null;
		public HBGetContactSMSApp(Context context,Handler hand){
			
			this.context = context;
			this.handler = hand;
			
			initData();
		}
		
		/**
		 * 获取对话框
		 * */
		public AlertDialog.Builder getDialog(){
			// A new list and adapter are made per call, but both read this instance's contact and
			// savePhone, so the selection carries over between dialogs.
			lv = new ListView(context);
			
			adapter = new HBSmsAdapter();
			lv.setAdapter(adapter);		
			lv.setBackgroundResource(com.elneren.app.R.color.dialog_back);
			lv.setCacheColorHint(0);
			lv.setSelector(R.drawable.contact_selector);

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("请选择收件人");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							okBtn_op();
							dialog.dismiss();
						}
					});
	
			dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							//取消按钮的单击事件
							dialog.dismiss();	
							
						}
					});
			lv.setOnItemClickListener(itemClickListener);
			
			dialog.setView(lv);
		
			// Returned as a builder; the caller creates and shows the dialog.
			return dialog;
		}
			
		private void okBtn_op() {
		
			Message msg = new Message();
			msg.what = HBDefine.SEL_CONTACT;
			// The message obj is the choiceContact list itself, so the receiver shares it with
			// this instance.
			msg.obj = choiceContact;
			handler.sendMessage(msg);
						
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
							
						HBContactInfo cont_info = val.get(i);
						// Rows keep the whole phone list under CON_PHONE so the click listener can
						// tell one-number contacts from the rest.
						if(cont_info.cont_phones.size() > 0){
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(HBContactManage.CON_NAME, cont_info.user_name);
							map.put(HBContactManage.CON_PHONE, cont_info.cont_phones);
							contact.add(map);
						}
					}					
				}						
			}catch(Exception e){}				
		}
		
		/**
		 * 列表点击监听器
		 * */
		 @SuppressWarnings("unchecked")
	   private AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener(){

	      @Override
		  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

	    	try{
	    		  // selContact is taken from the tapped row here, before any use, because getView
	    		  // also reassigns it during redraws.
	    		  selContact = contact.get(position);	

	    		  //获取电话数量
	    		  List<HashMap<String, Object>> sel_phone = (List<HashMap<String, Object>>)selContact.get(HBContactManage.CON_PHONE);
	    		  int size = sel_phone.size();
			      
	    		  // contains uses HashMap.equals, which compares contents, so rows with equal name
	    		  // and phone list count as the same selection. Deselection is checked before the
	    		  // limit, so it still works at 10.
	    		  if(savePhone.contains(selContact)){
	    			  //如果该联系人已经存在于保存集合中，则删除
	    			  savePhone.remove(selContact);
	    			  // removeFromList needs the row's name and numbers to find its choiceContact
	    			  // entry.
	    			  removeFromList(selContact);
	    			  adapter.notifyDataSetChanged();
	    			  selectedCount--;
	    			  
	    		  }else{
	    			  
	    			  // At most 10 contacts, counted by selectedCount. The limit is checked before
	    			  // any add.
	    			  if(selectedCount == 10){
	    				  
	    				  HBDialogApp.notifyUser(context, "最多只能群发十个", Toast.LENGTH_SHORT);
	    			  }else if(size == 1){
	    				 	    				
	    				  // The row is checked and the count raised; addToChoiceList adds the name
	    				  // with its only number.
	    				  savePhone.add(selContact);
	    				  adapter.notifyDataSetChanged();
	    				  addToChoiceList(selContact);
	    				  selectedCount++;				      
	    				  
	    			  }else{	    			
	    				  //多个号码时显示号码选择对话框
	    				  phoneContact = selContact;
	    				  HBDialogApp.choicePhoneDialog(context, phoneHandler, selContact.get(HBContactManage.CON_NAME).toString(), sel_phone);
	    			  }	
	    		}
			}catch(Exception e){}
		}
	   };
	   
	     //接收号码选择结果的Handler
	   private Handler phoneHandler = new Handler(){
	   	
	   	// This Handler was made with the no-argument constructor, so its messages are handled on
	   	// the looper of the thread that built this object.
	   	@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
	   	   // The picker sends a one-element list; its first map's CON_NAME and CON_PHONE become
	   	   // the new choiceContact entry, and phoneContact, the row whose picker was opened, is
	   	   // marked as checked.
	   	   switch (msg.what){
	   	      case HBDefine.SEL_CONTACT:
	   	    	 try{
	   	    	   //选择的号码集合
	   			   ArrayList<HashMap<String, Object>> choices = (ArrayList<HashMap<String, Object>>)msg.obj;
	   			   HashMap<String, Object> map = new HashMap<String, Object>();
	   			   map.put(HBContactManage.CON_NAME, choices.get(0).get(HBContactManage.CON_NAME));
	   			   map.put(HBContactManage.CON_PHONE, choices.get(0).get(HBContactManage.CON_PHONE));
	   			   choiceContact.add(map);
	   			   
	   			   savePhone.add(phoneContact);
	   			   adapter.notifyDataSetChanged();
	   			   
	   			   selectedCount++;
	   			   
	   			 }catch(Exception e){}
	   	   }
	   		
	   		super.handleMessage(msg);
		}
	   	
	   };
	   
	   /**
	    * 添加数据到选择集合中
	    * */
	   @SuppressWarnings("unchecked")
	private void addToChoiceList(HashMap<String, Object> row){
		  
		  //获取联系人的电话集合
		  List<HashMap<String, Object>> phones = (List<HashMap<String, Object>>)row.get(HBContactManage.CON_PHONE);
		  
		  // Only single-number rows are handled; rows with several numbers get their choiceContact
		  // entry from phoneHandler.
		  if(phones.size() == 1){
			  try{
				   HashMap<String, Object> map = new HashMap<String, Object>();
				   map.put(HBContactManage.CON_NAME, row.get(HBContactManage.CON_NAME));
				   map.put(HBContactManage.CON_PHONE, phones.get(0).get(HBContactManage.CON_PHONE_MULT));
				   choiceContact.add(map);
				  
			  }catch(Exception e){}			 
		  }
	   }
	   
	   @SuppressWarnings("unchecked")
	   private void removeFromList(HashMap<String, Object> row){
		   
		  try{
			  //按联系人姓名和号码从选择集合中删除
			   String name = row.get(HBContactManage.CON_NAME).toString();
			   List<HashMap<String, Object>> phones = (List<HashMap<String, Object>>)row.get(HBContactManage.CON_PHONE);
			   int len = choiceContact.size();
			   // For example, for row A with numbers x and y where y was picked, the list
			   // [{B,z},{A,y}] skips index 0 on its name and removes index 1. The break after
			   // remove keeps the precomputed len from indexing past the shortened list.
			   for(int i = 0; i < len; i++){
				   // Matching is by name and by one of the contact's numbers, so of two contacts
				   // with the same name, the one deselected is removed.
				   boolean own = false;
				   for (HashMap<String, Object> p : phones) {
					   own |= p.get(HBContactManage.CON_PHONE_MULT).equals(choiceContact.get(i).get(HBContactManage.CON_PHONE));
				   }
				   if((choiceContact.get(i).get(HBContactManage.CON_NAME)).equals(name) && own){
					   choiceContact.remove(i);
					   break;
				   }
			   }
			   
		   }catch(Exception e){}
	   }
	   
	   /**
	    * 自定义适配器
	    * */
	     public class HBSmsAdapter extends BaseAdapter{

				@Override
				public int getCount() {
					return contact.size();
				}

				@Override
				public Object getItem(int position) {
					return contact.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					try{
						// Reuses convertView when given; otherwise inflates simsms_list without
						// attaching it to parent.
						if(convertView == null){
							
							layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							view = layoutInflater.inflate(R.layout.simsms_list, null, false);
						}else{
							
							view = convertView;
						}
					 						
						//获取当前列表项的联系人信息							
						@SuppressWarnings("unchecked")
						HashMap<String, Object> row = contact.get(position);
						// onItemClick sets selContact again before reading it, so this overwrite
						// does not change which row a tap acts on.
						selContact = row;
						((TextView)view.findViewById(R.id.sim_name)).setText(row.get(HBContactManage.CON_NAME).toString());
						
						//测试集合中是否存在该联系人
						if(savePhone.contains(row)){
							((ImageView)view.findViewById(R.id.sms_isChecked)).setBackgroundResource(R.drawable.checkbox_sel_dialog);
						}else{
							
							((ImageView)view.findViewById(R.id.sms_isChecked)).setBackgroundResource(R.drawable.checkbox_unsel_dialog);
						}
					}catch(Exception e){}	
						
					return view;
				}
				
			}
		
		private Context context = null;
		private Handler handler = null;
		private LayoutInflater layoutInflater;
		private ArrayList<HashMap<String, Object>> contact;
		private ListView lv;
		 private HBSmsAdapter adapter;
		private HashMap<String, Object> selContact;
		/** The contact whose number dialog is open; row redraws change selContact meanwhile. */
		private HashMap<String, Object> phoneContact;
		/**
		 * Number of selected contacts, kept in step with savePhone; the limit check compares it to
		 * 10.
		 */
		private int selectedCount;
		/**
		 * Rows currently shown as checked, compared by HashMap content.
		 */
		private ArrayList<HashMap<String, Object>> savePhone = new ArrayList<HashMap<String,Object>>();
		/**
		 * Maps of name and single number that okBtn_op sends, one per selected contact.
		 */
		private ArrayList<HashMap<String, Object>> choiceContact = new ArrayList<HashMap<String,Object>>();
}
