/*
 * Shows a list of five recharge methods and sends a tap to the matching screen or request.
 * onCreate builds the rows with getChargeList, reads CHARGE_SELF from the launching intent to pick
 * the title, and binds the rows to an adapter. The item listener switches on each row's car_type
 * and does one of three things: opens HBHandFillApp with a CHARGE_TYPE code, opens HBTransAccApp,
 * or sends a service request whose reply arrives in handler. handler then opens
 * HBSendCardServiceApp or HBOtherFillApp, depending on whether the reply carries a card flow list.
 * isSelf is forwarded in every bundle except the bank transfer one.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.HBMenuListAdapter;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.AccountResponser;
import com.elneren.services.response.bean.ComponentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HBFillListApp extends Activity{
	private Context context;
	private ListView fill_list;
	/**
	 * Rows in display order; the click listener indexes this list by position, so it must be the
	 * same list the adapter shows.
	 */
	private ArrayList<HashMap<String, Object>> group; 
	private HBMenuListAdapter adapter;
	private Button back;
	private boolean isSelf;
	/**
	 * 加载根据HashMap生成Adapter
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_list_menu);
		context = this;
		
		group=getChargeList();
		
		// The launching intent must carry extras here; a missing CHARGE_SELF key reads as false,
		// which gives the title for recharging someone else.
		isSelf=this.getIntent().getExtras().getBoolean("CHARGE_SELF");
		
		String title="我要充值";
		if(!isSelf)title="替人充值";
		 ((TextView)this.findViewById(R.id.back_center_text)).setText(title);
		 
		back = (Button)findViewById(R.id.back_but);
		//初始化adapter
		adapter = new HBMenuListAdapter(context, group, //data
        	R.layout.menu_list_item, //List Item Layout
                new String[] {"fillfun_name","fillfun_img"}, //data-hashmap key
                new int[] {R.id.menu_list_txt,R.id.menu_list_img}); //item control id 放置的资源和data-hashmap中key对应
		
		fill_list = (ListView)findViewById(R.id.fill_listview);
		fill_list.setAdapter(adapter);
		//list选项监听
		fill_list.setOnItemClickListener(fill_itemlistener);
		
		//后退按钮监听
		back.setOnClickListener(back_listen);
		
		//设置背景颜色
		HBSetLinearBackColor.setListBackColor( fill_list,85);
	}
	
	/**
	 * 加载充值菜单列表
	 */
	private ArrayList<HashMap<String, Object>> getChargeList(){
		// Each row's car_type is what the click listener switches on, so routing follows car_type
		// rather than list position; the fillfun_name and fillfun_img keys must match the key
		// array given to the adapter.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	      
		/*	移动充值卡*/
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("fillfun_name", "移动充值卡");
		map1.put("fillfun_img", this.getResources().getDrawable(R.drawable.fill_motion));
		map1.put("car_type", 0);
		data.add(map1);
		
		/*	联通充值卡*/	
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("fillfun_name", "联通充值卡");
		map2.put("fillfun_img", this.getResources().getDrawable(R.drawable.fill_unicom));
		map2.put("car_type", 1);
		data.add(map2);
		
		/*	蛙聊充值卡*/	
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("fillfun_name", "蛙聊充值卡");
		map3.put("fillfun_img", this.getResources().getDrawable(R.drawable.fill_changhuabao));
		map3.put("car_type", 2);
		data.add(map3);
		
		/*	更多充值卡*/	
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("fillfun_name", "更多充值卡");
		map4.put("fillfun_img", this.getResources().getDrawable(R.drawable.fill_morecard));
		map4.put("car_type", 3);
		data.add(map4);
		
		/*银行转账*/	
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("fillfun_name", "银行转账");
		map5.put("fillfun_img", this.getResources().getDrawable(R.drawable.fill_trans_acc));
		map5.put("car_type", 4);
		data.add(map5);
		
		return data;
	}
	/**
	 * 功能：返回 listen
	 */
	private View.OnClickListener back_listen =new View.OnClickListener(){
		public void onClick(View v) {
			//关闭当前Activity
			finish();
		}
	};
	
	/**
	 * 功能：列表每一项点击监听
	 */
	private AdapterView.OnItemClickListener fill_itemlistener =new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long id) {
		
			// The cast unboxes an Integer, so every row needs a car_type entry.
			int car_type=(Integer)group.get(position).get("car_type");
			Bundle bundle ;
			switch(car_type){
			
			//移动充值卡
			case 0:
				bundle=new Bundle();
				// The CHARGE_TYPE codes differ from car_type: the mobile row sends "1", unicom
				// sends "2" and the third row sends "0"; HBHandFillApp picks its card and password
				// lengths from this code.
				bundle.putString("CHARGE_TYPE", "1");
				bundle.putString("TITLE", "移动充值卡");
				bundle.putBoolean("CHARGE_SELF", isSelf);
				HBScreenSwitch.switchActivity(context, HBHandFillApp.class, bundle);
				break;
			//联通充值卡
			case 1:
				bundle=new Bundle();
				bundle.putString("CHARGE_TYPE", "2");
				bundle.putString("TITLE", "联通充值卡");
				bundle.putBoolean("CHARGE_SELF", isSelf);
				HBScreenSwitch.switchActivity(context, HBHandFillApp.class, bundle);
				break;
			//蛙聊充值卡
			case 2:
				bundle=new Bundle();
				bundle.putString("CHARGE_TYPE", "0");
				bundle.putString("TITLE", "蛙聊充值卡");
				bundle.putBoolean("CHARGE_SELF", isSelf);
				HBScreenSwitch.switchActivity(context, HBHandFillApp.class, bundle);
				break;
			//更多充值卡
			case 3:
				// This row opens no screen directly; it sends request code "0003" with ct "0" for
				// self or "1" for someone else, and the reply is handled by handler below.
				HBServiceApp service_fill=new HBServiceApp(handler,context,true);
				String ct="0";
				if(!isSelf) ct="1";
				service_fill.acc_fill_mennage("0003", HBScreenSwitch.getAccountPsw(), "",ct);
				break;
			//银行转账
			case 4:
				// No bundle is passed here, so the bank transfer screen does not receive isSelf.
				HBScreenSwitch.switchActivity(context, HBTransAccApp.class, null);
				break;
			}
			
		}
	};
	
	/**
	 * Receives the reply to the "more cards" request: what 0 means success and 1 failure, and obj
	 * is an AccountResponser in both cases.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:		//返回成功
				Bundle bundle=new Bundle();
				
				ArrayList<ComponentInfo> list = ((AccountResponser)msg.obj).getCardFlowInfos();
				
				// A non-null card flow list goes to HBSendCardServiceApp under COMPLIST; otherwise
				// the card info list and CHARGE_SELF go to HBOtherFillApp.
				if(list!=null){
					bundle.putSerializable("COMPLIST", list);
					HBScreenSwitch.switchActivity(context, HBSendCardServiceApp.class, bundle);
				}else{
					bundle.putSerializable("list_cards", (Serializable) ((AccountResponser)msg.obj).getCardInfos());
					bundle.putBoolean("CHARGE_SELF", isSelf);
					HBScreenSwitch.switchActivity(context, HBOtherFillApp.class, bundle);
				}
					
				if(!Thread.currentThread().isInterrupted()){
					Thread.currentThread().interrupt();
				}
				
				// The progress dialog is dismissed only after the next screen has been launched.
				HBDialogApp.destoryDialog();
				break;
			case 1:
				AccountResponser res= (AccountResponser)msg.obj;
					// The failure dialog shows the server's description text with a single back
					// button.
					HBDialogApp.simpleDialog
				(context, null, 0, R.string.dialog_title, res.getDescription(),
						0, R.string.button_back);
				if(!Thread.currentThread().isInterrupted()){
					Thread.currentThread().interrupt();
				}
				HBDialogApp.destoryDialog();
				break;
		}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 按钮操作
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret=false;
		// Only the first back event finishes the activity; repeat events from a held key return
		// false and fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			//第一次点击按钮进入
			if(event.getRepeatCount() == 0){
				finish();
				ret= true;
			}
		} 
		return ret;
	}
}
