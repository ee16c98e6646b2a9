/*
 * Account-management menu shown inside the shared bottom-bar frame: it builds the menu rows, turns
 * a tapped row into either a screen switch or a service request, and handles that request's reply
 * in acc_handler. The operaton field links the two halves: acc_menuOperate sets it before sending
 * a request, and the handler reads it to pick the response type to cast msg.obj to and what to
 * show. The find-password path takes two round trips, with the second one started from a confirm
 * dialog. initView runs again on every restart, so the menu is rebuilt from the current account
 * state.
 */
package com.elneren.app.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elneren.app.R;
import com.elneren.app.acc.HBAccChangeHostCallApp;
import com.elneren.app.acc.HBAccSettingApp;
import com.elneren.app.acc.HBAccUpdatePwdApp;
import com.elneren.app.acc.HBGetPasswordApp;
import com.elneren.app.acc.HBQueryBalance;
import com.elneren.app.acc.HBRegeditApp;
import com.elneren.app.acc.HBSetRecommendApp;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.HBMenuListAdapter;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.AccountResponser;
import com.elneren.services.response.SystemResponser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账户管理
 */
public class HBAccountScreen extends ActivityGroup{
	private Context context;
	private FrameLayout middlemodel;
	private HBMainBottom bottom;
	private View load_view;
	private ListView account_list;
	private HBMenuListAdapter adapter;
	private ArrayList<HashMap<String, Object>> group;
	/**
	 * Must be set before a request is sent; getDescrip and the handler cast msg.obj to
	 * SystemResponser only for "recommend" and to AccountResponser otherwise, so a stale value
	 * would pick the wrong cast.
	 */
	private String operaton = "";//操作标识符
	/**
	 * These values are stored under "index" in each menu row and must match the case labels in
	 * acc_menuOperate.
	 */
	private static int rege_index = 0;
	private static int yue_index = 1;
	private static int accset_index = 2;
	private static int uppsw_index = 3;
	private static int getpsw_index = 4;
	private static int setrem_index = 5;
	
	private AdapterView.OnItemClickListener acc_itemlistener = new AdapterView.OnItemClickListener() {//列表项目监听
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The stored index is used rather than the position because the register row may be
			// missing. With an account set the rows are indexes 1, 3, 4 and 5, so position 0 means
			// balance; with no account, position 0 means register.
			int index = (Integer)group.get(position).get("index");
			acc_menuOperate(index);
		}
	};
	private Handler acc_handler = new Handler(){//账户管理消息传递
		@Override
		public void handleMessage(Message msg) {
			String descrip;
			switch (msg.what) {
				// Case 0 shows the reply according to operaton.
				case 0:
					descrip = getDescrip(msg);
					if(operaton.equals("getpassword")){
						// First step of finding a password: the reply text goes into a confirm
						// dialog whose OK button sends the second request.
						getPasswordInfo(descrip);
					}else if(operaton.equals("passwordsuccess")){
						HBDialogApp.notifyDialog(context, "确定", "提示", descrip);
					}else if(operaton.equals("recommend")){
						Bundle bundle = new Bundle();
						bundle.putString("Recomment", ((SystemResponser)msg.obj).getRecommentdedAccount());
						HBScreenSwitch.switchActivity(context, HBSetRecommendApp.class, bundle);
					}else if(operaton.equals("blance") || operaton.equals("point")){
	                    // The user level is only overwritten when the reply carries a non-empty
	                    // one.
	                    if(!((AccountResponser)msg.obj).getUserLevel().equals("")){
	                        HBSystemInfo.setUserLevel(((AccountResponser)msg.obj).getUserLevel());
	                    }
						Bundle bundle = new Bundle();
						bundle.putString("CONTENT", descrip);
						String news = ((AccountResponser)msg.obj).getNews();
						// NEWS is always put, as an empty string when the reply has none, so the
						// balance screen always finds the key.
						if(news != null&& !news.equals("")){
							bundle.putString("NEWS", news);
						}else{
							bundle.putString("NEWS", "");
						}
						if(operaton.equals("blance")){
							bundle.putString("TITLE", "查询余额");
						}else{
							bundle.putString("TITLE", "查询积分");
						}
						
						HBScreenSwitch.switchActivity(context, HBQueryBalance.class, bundle);
					}else if(operaton.equals("changehostcall")){
						Bundle bundle = new Bundle();
						bundle.putString("key", ((AccountResponser)msg.obj).getDescription());
						HBScreenSwitch.switchActivity(context, HBAccChangeHostCallApp.class, bundle);
					}
					HBDialogApp.destoryDialog();	
					if(!Thread.currentThread().isInterrupted()){   
				        Thread.currentThread().interrupt();
				    }
					break;
				// Case 1 shows the reply text in a simple dialog with a back button.
				case 1:
					descrip = getDescrip(msg);
					if(operaton.equals("blance") || operaton.equals("point")){
						// Balance and points use the general description here instead of the money
						// text that getDescrip returns for "blance", with a fixed fallback message
						// when it is empty.
						descrip = ((AccountResponser)msg.obj).getDescription();
						if(descrip.equals("")){
							descrip = "获取数据不成功，请稍后再试。";
						}
					}
					HBDialogApp.simpleDialog(context,null, 0, R.string.dialog_title, descrip, 
							0, R.string.button_back);
					HBDialogApp.destoryDialog();	
					if(!Thread.currentThread().isInterrupted()){   
				        Thread.currentThread().interrupt();
				    }
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_module_layout);
		context = this;
		middlemodel = (FrameLayout)this.findViewById(R.id.containerBody);	
		bottom = (HBMainBottom)this.findViewById(R.id.bottom_btn_layout);
		// Called before initView so the bottom bar is bound to the frame that initView fills.
		bottom.bindLinearLayout(context, middlemodel,"");
		this.initView();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilding here picks up account changes made on other screens; for example, the
		// register row disappears once an account is saved.
		this.initView();
	}
	
	
    /**
     * 获取账户管理栏目
     * @return ArrayList<HashMap<String, Object>>
     */
	private ArrayList<HashMap<String, Object>> getAccountList(){
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		String[] menu = getResources().getStringArray(R.array.acc_menu);
		// The register row appears only when no account is stored.
		if(HBSystemInfo.getAccount().equals("")){
			map.put("accfun_name", menu[0]);
			map.put("index", rege_index);
			map.put("fillfun_img", getResources().getDrawable(R.drawable.register_img));//账户注册
			data.add(map);
			// A fresh map is needed here; without it the balance entries below would overwrite the
			// register row that was already added.
			map = new HashMap<String, Object>();
		}
		map.put("accfun_name", menu[1]);
		map.put("index", yue_index);
		map.put("fillfun_img", getResources().getDrawable(R.drawable.querybalance_img));//查询余额
		data.add(map);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("accfun_name", menu[3]);
		map2.put("index", uppsw_index);
		map2.put("fillfun_img", getResources().getDrawable(R.drawable.updatepassword_img));//修改密码
		data.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("accfun_name", menu[4]);
		map3.put("index", getpsw_index);
		map3.put("fillfun_img", getResources().getDrawable(R.drawable.findpassword_img));//找回密码
		data.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("accfun_name", menu[5]);
		map4.put("index", setrem_index);
		map4.put("fillfun_img", getResources().getDrawable(R.drawable.setrecommend_img));//设置推荐人
		data.add(map4);
		
		return data;
	}
	/**
	 * 加载对应view到相对应的布局
	 */
	public void initView(){
		// A new view is inflated on each call, and the frame is cleared before it is added, so
		// repeated calls do not stack menus.
		load_view = LayoutInflater.from(context).inflate(R.layout.accmenu_main, null);
		account_list = (ListView)load_view.findViewById(R.id.acc_listview);
		group = this.getAccountList();
		adapter = new HBMenuListAdapter(context, group,R.layout.menu_list_item, 
				new String[]{"accfun_name","fillfun_img"}, 
				new int[]{R.id.menu_list_txt,R.id.menu_list_img});
		account_list.setAdapter(adapter);
		account_list.requestFocus();
		account_list.setOnItemClickListener(acc_itemlistener);
		load_view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.mid_animation));
		// The number is passed through unchanged to HBSetLinearBackColor.
		HBSetLinearBackColor.setListBackColor(account_list, 85);	
		middlemodel.removeAllViews();
		middlemodel.addView(load_view);
		middlemodel.requestFocus();
	}
    /**
     * 选中列表项目后 调用设置对应功能
     * @param index
     */
	private  void  acc_menuOperate(int index){
		switch (index) {
			case 0://账户注册
				operaton = "regedit";
				Bundle bund = new Bundle();
				bund.putString("key", "reAccount");
				HBScreenSwitch.switchActivity(context, HBRegeditApp.class, bund);
				break;
			case 1://余额查询
				operaton = "blance";
				// The three service calls in this method pass acc_handler, so their replies come
				// back to the handler above with operaton already set.
				HBServiceApp service = new HBServiceApp(acc_handler, context, true);
				service.acc_mennage("0007", 
						HBScreenSwitch.getAccountPsw(), "");
				break;
			case 2://账户设置
				operaton = "setaccount";
				Bundle bundle = new Bundle();
				bundle.putBoolean("key", false);
				HBScreenSwitch.switchActivity(context, HBAccSettingApp.class, bundle);
				break;
			case 3://修改密码
				operaton = "changepassword";
				HBScreenSwitch.switchActivity(context, HBAccUpdatePwdApp.class, null);
				break;
			case 4://找回密码
				operaton = "getpassword";
				// Without a stored phone number the user fills in a manual form; with one, request
				// 0009 is sent and its reply opens the confirm dialog in getPasswordInfo.
				if(HBSystemInfo.getUserPhone().equals("")){
					HBScreenSwitch.switchActivity(context, HBGetPasswordApp.class, null);
				}else{
					HBServiceApp passwordService = new HBServiceApp(acc_handler,context, true);
					passwordService.acc_mennage("0009", "", "");
				}
				break;
			case 5://设置推荐人
				operaton = "recommend";
				HBServiceApp recommendService = new HBServiceApp(acc_handler,context, true);
				recommendService.sys_manage("0001", "");
				break;
			default:
				break;
		}	
	}
	/**
	 * 获取接口返回的内容
	 * @param msg
	 * @return String
	 */
	private String getDescrip(Message msg){
		String descrip;
		if(operaton.equals("recommend")){
			descrip = ((SystemResponser)msg.obj).getDescription();
		}else if(operaton.equals("blance")){
			// For a balance query the money text is shown instead of the general description.
			descrip = ((AccountResponser)msg.obj).getLeaveMoneyInfo();
		}else{
			descrip = ((AccountResponser)msg.obj).getDescription();
		}
		return descrip;
	}
	/**
	 * 找回密码弹框提示
	 * @param diaMsg 
	 */
	private void getPasswordInfo(String diaMsg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("找回密码");
		dialog.setMessage(diaMsg);
		dialog.setPositiveButton(R.string.button_ok, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Switching operaton before the 0010 request makes the handler show that reply
					// as a plain notice and not open this dialog again.
					operaton = "passwordsuccess";
                    new HBServiceApp(acc_handler, context, true).acc_mennage(
                            "0010", "", "");
				}
		});
		dialog.setNegativeButton(R.string.button_cancel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		dialog.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back handling as the other screens: the first press finishes the activity, and
		// repeats and other keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}else{
			return false;
		}
	}

}
