/*
 * Shows the app's common dialogs and centered toasts through static methods, so callers need no
 * instance. Button choices go back to the caller as empty messages on a Handler. The phone-number
 * picker sends a SEL_CONTACT message whose obj is a one-element list holding the chosen name and
 * number. The picker keeps its handler, row list and dialog in static fields that its click
 * listener reads later, so a newer picker replaces what an older one would use. The progress
 * dialog is also kept in a static field so that destoryDialog can close it from elsewhere.
 */
package com.elneren.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.tools.HBContactManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBDialogApp{
	/**
	 * Picker dialog from choicePhoneDialog, which the item listener dismisses after a choice.
	 */
	private static HBMyDialog dialog;
	/**
	 * Latest progress dialog; each responsionDialog call replaces it, so destoryDialog closes only
	 * the most recent one.
	 */
	private static ProgressDialog m_pDialog;
	private static Toast toast;
	/**
	 * Receiver of the picker's SEL_CONTACT message, set by choicePhoneDialog.
	 */
	private static Handler handler;
	
	/**
	* 功能：显示提示信息对话框
	* 参数：context <-- activity的内容
	* 参数：butName <-- 按钮上的文字
	* 参数：title <-- 对话框标题
	* 参数：notifyMsg <-- 用户显示的信息框内容
	* 返回：没有返回值
	*/
	public static void notifyDialog(Context context, String butName, String title, String notifyMsg){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(notifyMsg);				
		// The button only dismisses and reports nothing back, unlike the buttons in simpleDialog.
		builder.setPositiveButton(butName, new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
		});
			
		builder.create().show();
	}
	
	/**
	 * Same dialog as above, but every text is passed as a string resource id.
	 */
	public static void notifyDialog(Context context,int butName, int title, int notifyMsg){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(notifyMsg);				
		builder.setPositiveButton(butName, new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
		});
			
		builder.create().show();
	}
	
	/**
	 * Button and title are resource ids, while the message is literal text.
	 */
	public static void notifyDialog(Context context,int butName, int title, String notifyMsg){
			
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(notifyMsg);				
		builder.setPositiveButton(butName, new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
		});
			
		builder.create().show();
	}
	
	/**
	* 功能：显示带确认和取消按钮的对话框，并根据按钮的点击情况给返回值。
	* 参数：context <-- activity的内容
	* 参数：handler <-- 接收按钮点击消息的handler
	* 参数：resource <-- 文件资源
	* 参数：title <-- 对话框标题
	* 参数：diaMsg<-- 用户显示的对话框消息内容
	* 参数：posBtId <-- 确定按钮上的文字标志
	* 参数：negBtId <-- 取消按钮上的文字标志
	* 返回：没有返回值
	*/	
	public static void simpleDialog(Context context, Handler handler ,int resource, int title,
			String diaMsg, int posBtId, int negBtId){
		
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// A zero resource, title or button id means that part is left out; the custom layout
			// is inflated without a parent.
			if (resource != 0){
				
				View diaView = LayoutInflater.from(context).inflate(resource, null);
				dialog.setView(diaView);
			}
			if (title != 0){
		
				dialog.setTitle(title);
			}
			// diaMsg must not be null, since equals is called on it; an empty string leaves the
			// message out.
			if (!diaMsg.equals("")){
				
				dialog.setMessage(diaMsg);
			}
			if (posBtId != 0){
			
				dialog.setPositiveButton(posBtId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						if(handler != null){
							// The positive button reports PRESS_LEFT and the negative one
							// PRELL_RIGHT; with a null handler the buttons only close the dialog.
							handler.sendEmptyMessage(HBDefine.PRESS_LEFT);
						}
					}
				});
			}
			if (negBtId != 0){
				dialog.setNegativeButton(negBtId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						if(handler != null){
							handler.sendEmptyMessage(HBDefine.PRELL_RIGHT);
						}
						
					}
				});
			}
			dialog.create().show();
	}
	
	/**
	* 功能：显示请求对话框。
	* 参数：context <-- activity的内容
	* 参数：diaMsg<-- 用户显示的对话框消息内容
	* 返回：没有返回值
	*/	
	public static void responsionDialog(Context context, int title, String diaMsg) {
        
        m_pDialog = new ProgressDialog(context);
        
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setMessage(diaMsg);
        m_pDialog.setIndeterminate(false);
        // Back press cannot close this dialog, so the caller must end it with destoryDialog.
        m_pDialog.setCancelable(false);
        m_pDialog.show();
     }
	
	/**
	* 功能：销毁对话框。
	* 参数：没有参数
	* 返回：没有
	*/	
	public static void destoryDialog(){
		
		// The null check covers a call made before responsionDialog ever ran.
		if (m_pDialog != null){
			
			m_pDialog.dismiss();
		}
	}
	
	/**
	* 功能：用户输入数据不完整时提示用户。
	* 参数：没有参数
	* 返回：没有
	*/	
	public static void notifyEmptyPart(Context context){
		
		// The three input hints differ only in their text; each replaces the shared toast field
		// and shows centered for the short duration.
		toast = Toast.makeText(context, "您输入的内容不完整，请重新输入！", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	* 功能：用户输入数据有误时提示用户。
	* 参数：没有参数
	* 返回：没有
	*/	
	public static void notifyInputErro(Context context){
		
		toast = Toast.makeText(context, "您的输入有误，请重新输入！", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	* 功能：用户输入数据时提示用户不能为空。
	* 参数：没有参数
	* 返回：没有
	*/	
	public static void notifyEmpty(Context context){
		
		toast = Toast.makeText(context, "您输入的内容为空，请重新输入！", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	* 功能：在屏幕中央显示提示信息。
	* 参数：msg <-- 提示内容
	* 参数：duration <-- 显示时长
	* 返回：没有
	*/	
	public static void notifyUser(Context context, String msg, int duration){
		
		// duration goes straight to Toast, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG are the
		// expected values.
		toast = Toast.makeText(context, msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	* 功能：显示带左右按钮的提示框，并根据set_account发送消息。
	* 参数：context <-- activity的内容
	* 参数：handler <-- 传递消息用的handler
	* 参数：title <-- 对话框标题
	* 参数：set_account <-- 对象的标志
	* 返回：没有返回值
	*/	
	public static void notifyCallManage(Context context, final Handler handler, int title, int diaMsg, 
			int leftBut, int rightBut, final int set_account){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		if (title != 0){
			dialog.setTitle(title);
		}

		if (diaMsg != 0){
			dialog.setMessage(diaMsg);
		}
		// The left button is always added, so leftBut must be a valid string id; title and message
		// are skipped when zero.
		dialog.setPositiveButton(leftBut, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// set_account picks the message. With 1, this button sends SET_REGEDIT and the
				// right one SET_ACCOUNT. With 2, this button sends SET_NETWORK and the right one
				// sends nothing. Any other value only closes the dialog. handler has no null
				// check, so it must be set when set_account is 1 or 2.
				if(set_account == 1){
					handler.sendEmptyMessage(HBDefine.SET_REGEDIT);
				}else if(set_account == 2){
					handler.sendEmptyMessage(HBDefine.SET_NETWORK);
				}
				
				dialog.dismiss();
			}
		});
		if (rightBut != 0){
			dialog.setNegativeButton(rightBut, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(set_account == 1){
						handler.sendEmptyMessage(HBDefine.SET_ACCOUNT);
					}
					dialog.dismiss();
				}
			});
		}
		dialog.create().show();
	}
	
	
	/**
	    * 显示列表对话框
	    * @param context 上下文
	    * @param hand 接收消息的Handler
	    * @param name 联系人姓名
	    * @param phones 联系人电话号码
	    **/ 
	   public static void choicePhoneDialog(Context context, Handler hand, String name, List<HashMap<String, Object>> phones){

		   // Stored in statics because the shared itemClickListener reads handler and list when a
		   // row is tapped.
		   handler = hand;

		   ListView lv = new ListView(context);
		   
		   list = initData(name, phones);
		   
		   // Each row shows only the number held under CON_PHONE_MULT; the name stays in the row
		   // for the click result.
		   SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.sim_list, new String[]{HBContactManage.CON_PHONE_MULT}, new int[]{R.id.sim_name});
		   lv.setAdapter(adapter);
		   lv.setBackgroundResource(com.elneren.app.R.color.dialog_back);
		   lv.setCacheColorHint(0);
		   lv.setSelector(R.drawable.contact_selector);

		   dialog = new HBMyDialog(context);
		   dialog.setTitle("请选择手机号码");
		   // The picker is shown at once; the caller gets no dialog reference and learns the
		   // result only through the handler.
		   lv.setOnItemClickListener(itemClickListener);
		   dialog.setView(lv);
		   dialog.show();
	       
		      
	   }
	   
	   /**
	    * 初始化电话列表信息
	    * @param name 联系人姓名
	    * @param phones 联系人电话数据集合
	    * */
	@SuppressWarnings("unchecked")   
	   private static ArrayList<HashMap<String, Object>> initData(String name, List<HashMap<String, Object>> phones){
		  
		   // Builds one row per phone entry, each pairing the contact name with that entry's
		   // CON_PHONE_MULT value. For example, name A with two entries yields two rows, both
		   // named A. Any exception, such as null phones, is swallowed, and the rows built so far
		   // are returned, possibly none.
		   ArrayList<HashMap<String, Object>> contact = new ArrayList<HashMap<String,Object>>();
		   
		   try{
			   for (int i = 0; i < phones.size(); i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(HBContactManage.CON_NAME, name);
					map.put(HBContactManage.CON_PHONE_MULT, phones.get(i).get(HBContactManage.CON_PHONE_MULT));
					contact.add(map);
				}
		   }catch(Exception e){
				
			}
		   
		   return contact;
	   }
	   
	   /**
	    * 列表点击监听对象
	    * */
	      private static AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener(){

	      @SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Copies the tapped row into a map keyed CON_PHONE and CON_NAME, the shape the contact
			// screens read, and sends it as a one-element list under SEL_CONTACT.
			try{
				ArrayList<HashMap<String , Object>> choice = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> selPeople = new HashMap<String, Object>();
				selPeople.put(HBContactManage.CON_PHONE, list.get(position).get(HBContactManage.CON_PHONE_MULT));
				selPeople.put(HBContactManage.CON_NAME, list.get(position).get(HBContactManage.CON_NAME));
				choice.add(selPeople);
				
				//通过handler传递选择结果
				Message msg = new Message();
				msg.what = HBDefine.SEL_CONTACT;
				msg.obj = choice;
				handler.sendMessage(msg);
				dialog.dismiss();
			}catch(Exception e){
				// On any failure the picker still closes, but no message is sent.
				dialog.dismiss();
			}
		}
	   };
	   
	   /**
	    * Rows behind the current picker, replaced on each choicePhoneDialog call; a tapped
	    * position indexes into it directly.
	    */
	   private static ArrayList<HashMap<String, Object>> list;
}
