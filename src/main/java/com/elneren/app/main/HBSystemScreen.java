/*
 * Shows a six-row system menu inside an ActivityGroup. onCreate loads the shared main layout, ties
 * the bottom bar to the central frame and calls initView, which puts the list into that frame.
 * Tapping a row either opens a local screen or sends a request through HBServiceApp, which is
 * given this activity's handler. The request code is stored in the command field. The handler
 * later reads that field to know how to cast msg.obj and which screen to open, so the field must
 * be set before each request is sent.
 */
package com.elneren.app.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import com.elneren.app.HBDebugInfo;
import com.elneren.app.R;
import com.elneren.app.sys.HBRecommendFriendsApp;
import com.elneren.app.sys.HBSysSoftUpdateApp;
import com.elneren.app.sys.MaxCallSetting;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBShowTipsApp;
import com.elneren.app.util.HBDefine;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.HBMenuListAdapter;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.LoginResponser;
import com.elneren.services.response.SystemResponser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HBSystemScreen extends ActivityGroup {
	private ListView sys_list;
	private View load_view;
	private FrameLayout middlemodel;
	private ArrayList<HashMap<String, Object>> group;
	private HBMenuListAdapter adapter;
	private HBMainBottom bottom;
	private Context context;
	private Bundle bundle = null;
	private String command = "";	
	/**
	 * These six values are row positions in the list and also indexes into the system_menu array.
	 * getSystemList adds rows in this order and the click switch matches on them, so reordering
	 * rows means changing the constants, the array and the builder together.
	 */
	private final static int SHOW_CALL_SETTING = 0x00;// 拨号设置
	private final static int SHOW_NEW_CHEAP = 0x01;// 新增优惠
	private final static int SHOW_RECOMMEND_FRIEND = 0x02;// 推荐好友
	private final static int SHOW_SOFTWARE_UPDATE = 0x03;// 软件升级
	private final static int SHOW_HELP = 0x04;// 帮助说明
	private final static int SHOW_ABOUT = 0x05;// 关于
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_module_layout);
		context = this;
		middlemodel = (FrameLayout) this.findViewById(R.id.containerBody);
		bottom = (HBMainBottom) findViewById(R.id.bottom_btn_layout);
		bottom.bindLinearLayout(context, this.middlemodel,"");
		initView();
	}

	/**
	 * Builds one map per row, holding the label under "sysfun_name" and a Drawable under
	 * "fillfun_img". These keys match the from-keys given to the adapter in initView. The
	 * system_menu array needs at least six entries, or the indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<HashMap<String, Object>> getSystemList() {
		String sysfun_name = null;
		Object picture = null;
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String[] menu = getResources().getStringArray(R.array.system_menu);
		HashMap<String, Object> map = new HashMap<String, Object>();
		sysfun_name = menu[SHOW_CALL_SETTING];
		picture = getResources().getDrawable(R.drawable.call);
		map.put("sysfun_name", sysfun_name);
		map.put("fillfun_img", picture);
		data.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		sysfun_name = menu[SHOW_NEW_CHEAP];
		picture = getResources().getDrawable(R.drawable.new_favorable);
		map1.put("sysfun_name", sysfun_name);
		map1.put("fillfun_img", picture);
		data.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		sysfun_name = menu[SHOW_RECOMMEND_FRIEND];
		picture = getResources().getDrawable(R.drawable.recommend_friend);
		map2.put("sysfun_name", sysfun_name);
		map2.put("fillfun_img", picture);
		data.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		sysfun_name = menu[SHOW_SOFTWARE_UPDATE];
		picture = getResources().getDrawable(R.drawable.softupdate_img);
		map3.put("sysfun_name", sysfun_name);
		map3.put("fillfun_img", picture);
		data.add(map3);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		sysfun_name = menu[SHOW_HELP];
		picture = getResources().getDrawable(R.drawable.help_img);
		map4.put("sysfun_name", sysfun_name);
		map4.put("fillfun_img", picture);
		data.add(map4);
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		sysfun_name = menu[SHOW_ABOUT];
		picture = getResources().getDrawable(R.drawable.about_img);
		map5.put("sysfun_name", sysfun_name);
		map5.put("fillfun_img", picture);
		data.add(map5);
		return data;
	}

	/**
	 * A new list view is inflated on every call, but group and adapter are built only on the first
	 * call and reused after that. Later calls therefore skip the resource lookups and keep the
	 * same row data.
	 */
	public void initView() {
		load_view = LayoutInflater.from(context).inflate(R.layout.sys_main,
				null);
		sys_list = (ListView) load_view.findViewById(R.id.sys_listview);
		if (group == null) {
			group = getSystemList();
			adapter = new HBMenuListAdapter(
					context,group,
					R.layout.menu_list_item, new String[] { "sysfun_name",
							"fillfun_img" }, new int[] { R.id.menu_list_txt,
							R.id.menu_list_img });
		}
		sys_list.setAdapter(adapter);
		sys_list.requestFocus();
		sys_list.setOnItemClickListener(itemClick);
		HBSetLinearBackColor.setListBackColor(sys_list, 0x55);
		load_view.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.mid_animation));
		// Clearing the frame first leaves the new list as its only child. Without this, repeated
		// calls would stack list views on top of each other.
		middlemodel.removeAllViews();
		middlemodel.addView(load_view);
		middlemodel.requestFocus();
	}

	/**
	 * The clicked position is compared with the SHOW_ constants. Any position outside 0 to 5
	 * matches no case and does nothing.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			switch (position) {
			case SHOW_CALL_SETTING: {
				Intent intent=new Intent(HBSystemScreen.this,MaxCallSetting.class);
				startActivity(intent);
			}
				break;
			case SHOW_NEW_CHEAP: {		
				//新增优惠
				HBServiceApp service = new HBServiceApp(handler,context,true);
				// command must hold the code of the request whose reply is pending. The handler reads
				// it to decide which responder type msg.obj is cast to.
				command = "0004";
				service.sys_manage(command,"");
			}
				break;
			case SHOW_RECOMMEND_FRIEND: {
				HBServiceApp sys = new HBServiceApp(handler,context,true);
				// A reply to "0003" is read in the handler as a SystemResponser and opens the
				// friend recommendation screen.
				command = "0003";
				sys.sys_manage(command,"");				
			}
				break;
			case SHOW_SOFTWARE_UPDATE:{
				HBServiceApp s_login = new HBServiceApp(handler,context,true);
				// The update check goes through login_manage with the device model instead of
				// sys_manage. Its reply is therefore cast to LoginResponser wherever command is
				// "0001".
				command = "0001";
				s_login.login_manage(handler,command,Build.MODEL);			
			}
				break;
			case SHOW_HELP:{
				bundle=new Bundle();
				String str=getResources().getString(R.string.system_help);
				bundle.putString("key", str);
				bundle.putString("title", "帮助中心");
				bundle.putString("qq", "客服QQ: 100000000");
				HBScreenSwitch.switchActivity(context, HBShowTipsApp.class, bundle);
			}
				break;
			case SHOW_ABOUT:{
				bundle=new Bundle();
				// soft_about must hold at least four entries, in this order: body text, title,
				// contact line and footer.
				String[] about=getResources().getStringArray(R.array.soft_about);
				bundle.putString("key", about[0]);
				bundle.putString("title", about[1]);
				bundle.putString("qq", about[2]);
				bundle.putString("bottom", about[3]);
				HBScreenSwitch.switchActivity(context, HBShowTipsApp.class, bundle);
			}
				break;
			}
		}
	};

	/**
	 * What happens depends on msg.what. A value of 0 opens the screen that belongs to the pending
	 * command. A value of 1 shows the reply's description in a dialog. QUERY_CLIENT_VERSION opens
	 * the update screen only when the pending command is "0001".
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (command.equals("0001")) {
					Bundle bundle = new Bundle();
					bundle.putString("key",((LoginResponser) msg.obj).getUpdateInfo());
					String version = ((LoginResponser) msg.obj).getUpdateVersion();
						// If the reply has an empty version, the installed version from
						// HBSystemInfo is shown instead. For example, a reply with "" passes
						// HBSystemInfo.getVersion() on as new_version.
						if (version.equals(""))
							version = HBSystemInfo.getVersion();
					bundle.putString("new_version", version);
					bundle.putString("pinfo", ((LoginResponser) msg.obj).getPinfo());
					bundle.putString("url",((LoginResponser) msg.obj).getUpdateUrl());
					bundle.putString("describ", ((LoginResponser) msg.obj).getDescription());
					bundle.putBoolean("remain", false);
					HBScreenSwitch.switchActivity(context,HBSysSoftUpdateApp.class, bundle);
				}else if(command.equals("0004")){
					Bundle b=new Bundle();
					b.putString("key", ((SystemResponser)msg.obj).getDescription());
					// The title is taken from the label of the second menu row, so the tips screen
					// shows the same text as the row that was tapped.
					b.putString("title", group.get(SHOW_NEW_CHEAP).get("sysfun_name").toString());
					HBScreenSwitch.switchActivity(context, HBShowTipsApp.class, b);
				}else if(command.equals("0003")){
					Bundle b=new Bundle();
					// getComponents() is cast to Serializable so it can be put in the Bundle. If
					// its runtime type does not implement Serializable, this line throws
					// ClassCastException.
					b.putSerializable("LIST", (Serializable)((SystemResponser)msg.obj).getComponents());
					b.putString("type", ((SystemResponser)msg.obj).getActionType());
					HBDebugInfo.showDebug("tag------------->", ((SystemResponser)msg.obj).getActionType());
					HBScreenSwitch.switchActivity(context, HBRecommendFriendsApp.class, b);
				}
				// The interrupt flag is set on the thread running this handler, and only if it is
				// not already set. The progress dialog is then dismissed on every command path.
				if (!Thread.currentThread().isInterrupted())Thread.currentThread().interrupt();
				HBDialogApp.destoryDialog();
				break;
			case 1:
				if (!Thread.currentThread().isInterrupted())Thread.currentThread().interrupt();
				HBDialogApp.destoryDialog();
				String des;
				// The reply type follows the request method. "0001" came from login_manage, so the
				// reply is a LoginResponser. Every other code is treated as a SystemResponser, and
				// an unexpected reply type would throw ClassCastException here.
				if (command.equals("0001"))
					des = ((LoginResponser) msg.obj).getDescription();
				else
					des = ((SystemResponser) msg.obj).getDescription();
				HBDialogApp.simpleDialog(context, null, 0,
						R.string.dialog_title, des, R.string.button_ok, 0);
				break;
			case HBDefine.QUERY_CLIENT_VERSION:
				// For any command other than "0001", this case only dismisses the dialog and opens
				// nothing.
				if (command.equals("0001")) {
					Bundle bundle = new Bundle();
					bundle.putString("key",((LoginResponser) msg.obj).getUpdateInfo());
					String version = ((LoginResponser) msg.obj).getUpdateVersion();
						if (version.equals(""))
							version = HBSystemInfo.getVersion();
					bundle.putString("new_version", version);
					bundle.putString("pinfo", ((LoginResponser) msg.obj).getPinfo());
					bundle.putString("url",((LoginResponser) msg.obj).getUpdateUrl());
					bundle.putString("describ", ((LoginResponser) msg.obj).getDescription());
					bundle.putBoolean("remain", false);
					HBScreenSwitch.switchActivity(context,HBSysSoftUpdateApp.class, bundle);
				}
				HBDialogApp.destoryDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 makes holding Back finish the activity only once. Any
		// other key returns false without calling super, so it is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

	
}
