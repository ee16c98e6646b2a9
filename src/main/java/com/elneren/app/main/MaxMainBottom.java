/*
 * Runs a bottom navigation bar with contact, call, fill and more tabs. Choosing a tab starts that
 * tab's activity through the hosting ActivityGroup's LocalActivityManager and puts its decor view
 * into the middle frame, while "more" opens a popup grid of extra functions. It also builds a
 * dialog that downloads and installs an app package, sharing DownloadTask objects with the
 * application's downloadTaskList, keyed by task id. bindLinearLayout must run after construction
 * and before any touch or navigation call. Every tab change reverts the old tab, selects the new
 * one and records it as lastFocusView.
 */
package com.elneren.app.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.HBDebugInfo;
import com.elneren.app.R;
import com.elneren.app.call.MaxContactApp;
import com.elneren.app.call.MaxVoipDialPanel;
import com.elneren.app.fill.HBMainFillApp;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBFrameModule;
import com.elneren.download.app.DownloadTask;
import com.elneren.download.app.FileDownloader;
import com.elneren.project.im.MaxApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every tab button and its enclosing layout register this class as their touch listener, so all
 * tab changes enter through onTouch.
 */
public class MaxMainBottom extends LinearLayout implements View.OnTouchListener {
	private Context context;

	public Button my_friends;

	public Button phone_call;

	public Button fill;

	public Button more_function;

	private LinearLayout friend_layout;

	private LinearLayout call_layout;

	private LinearLayout fill_layout;

	private LinearLayout logoTitleBar;

	private LinearLayout more_layout;

	private GridView gridview;

	public boolean isMain;

	// 我的好友架构(true)/呼叫架构(false)

	private boolean isExit;

	/**
	 * Chooses which tab starts highlighted in initLinearLayout; any value other than contact, call
	 * or fill selects the more tab.
	 */
	private String tag = "";

	/**
	 * Layout currently drawn as selected; revertImage clears it before the next tab is
	 * highlighted.
	 */
	private View lastFocusView;

	/**
	 * Layout whose activity is loaded in middlemodel; its tag is compared so the same activity is
	 * not started twice. It stays null when the bar starts on the more tab.
	 */
	private View currFocusView;

	private View load_view;

	private View bottomView;

	/**
	 * Frame that holds the decor view of the current tab's activity; it is also passed to the
	 * contact activity as a Serializable extra.
	 */
	private HBFrameModule middlemodel;

	/**
	 * Height of bottom_layout, used as the popup's vertical offset from the screen bottom so the
	 * grid appears above the bar.
	 */
	private int bottom_h;

	/**
	 * Created on the first showOtherFunction call and reused after that.
	 */
	private PopupWindow pw;

	private MaxApplication application;

	private MaxMainBottom bottom;
	
	private TextView title;
	
	private Button determine;
	
	private Button cancelDialog;
	
	private Button cancelDownload;
	
	private Button install;
	
	private ProgressBar progressBar;
	
	private int downloadTaskId;

	/**
	 * application is left null here; only the attribute constructor sets it, and popDownloadDialog
	 * and the download listeners read it.
	 */
	public MaxMainBottom(Context context) {
		super(context);
		this.context = context;
		bottom = this;
	}

	public MaxMainBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bottom = this;
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity act = (Activity) context;
		application = (MaxApplication) act.getApplication();
	}

	/**
	 * Stores the host frame, start tag and title bar, then builds the bar; each call inflates and
	 * adds another copy of the layout.
	 */
	public void bindLinearLayout(Context context, HBFrameModule middlemodel,
			String tag, LinearLayout logoTitleBar) {
		this.context = context;
		this.middlemodel = middlemodel;
		this.tag = tag;
		this.logoTitleBar = logoTitleBar;
		initLinearLayout();
	}

	/**
	 * 加载底部导航图片资源
	 * 
	 */
	private void initLinearLayout() {
		// Any exception here, such as a missing view id, is caught and ignored, leaving later
		// fields unset.
		try {
			bottomView = LayoutInflater.from(context).inflate(
					R.layout.function_module, null);
			this.addView(bottomView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			/* 显示按钮(bottom_default) */
			my_friends = (Button) findViewById(R.id.bottom_myfriends);
			phone_call = (Button) findViewById(R.id.bottom_phone);
			fill = (Button) findViewById(R.id.bottom_fill);
			more_function = (Button) findViewById(R.id.bottom_more);
			my_friends.setOnTouchListener(this);
			phone_call.setOnTouchListener(this);
			fill.setOnTouchListener(this);
			more_function.setOnTouchListener(this);

			friend_layout = (LinearLayout) findViewById(R.id.myfriend_layout);
			call_layout = (LinearLayout) findViewById(R.id.call_layout);
			fill_layout = (LinearLayout) findViewById(R.id.fill_layout);
			more_layout = (LinearLayout) findViewById(R.id.more_layout);
			friend_layout.setOnTouchListener(this);
			call_layout.setOnTouchListener(this);
			fill_layout.setOnTouchListener(this);
			more_layout.setOnTouchListener(this);

			// tag is dereferenced, so it must not be null. No activity is started here; only the
			// highlight is set.
			if (tag.equals("contact")) {
				// 抽取点击的那个选项显示按钮(bottom_sel)
				isExit = true;
				lastFocusView = friend_layout;
				currFocusView = friend_layout;
				my_friends.setBackgroundResource(R.drawable.fun_contact_sel);
			} else if (tag.equals("call")) {
				lastFocusView = call_layout;
				currFocusView = call_layout;
				phone_call.setBackgroundResource(R.drawable.fun_call_sel);
			} else if (tag.equals("fill")) {
				lastFocusView = fill_layout;
				currFocusView = fill_layout;
				fill.setBackgroundResource(R.drawable.fun_fill_sel);
			} else {
				lastFocusView = more_layout;
				more_function.setBackgroundResource(R.drawable.fun_mor_sel);
			}
			// The selected tab's layout gets the bottom_sel background, while its button has
			// already received its _sel image.
			lastFocusView.setBackgroundResource(R.drawable.bottom_sel);
		} catch (Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnTouchListener#onTouch(android.view.View,android.view.
	 * MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every action consumes ACTION_DOWN, so the matching ACTION_UP is
		// delivered here and does the work.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.call_layout:
				HBDebugInfo.showDebug("tag------------------------>",
						"********************call_layout");
				break;
			case R.id.myfriend_layout:
				HBDebugInfo.showDebug("tag------------------------>",
						"********************myfriend_layout");
				break;
			case R.id.fill_layout:
				HBDebugInfo.showDebug("tag------------------------>",
						"********************fill_layout");
				break;
			case R.id.more_layout:
				HBDebugInfo.showDebug("tag------------------------>",
						"********************more_layout");
				break;
			default:
				break;
			}
			// 针对图片操作
			if (v.equals(my_friends)) {
				v = friend_layout;
			} else if (v.equals(phone_call)) {
				v = call_layout;
			} else if (v.equals(fill)) {
				v = fill_layout;
			} else if (v.equals(more_function)) {
				v = more_layout;
			}
			// Reverting before selecting means that touching the already selected tab clears it
			// and then highlights it again.
			revertImage(lastFocusView);
			changeSelImage(v);
			lastFocusView = v;
		}
		return true;
	}

	/**
	 * 按钮的显示状态
	 * 
	 * @param view
	 */
	private void changeSelImage(View view) {
		try {
			// Clears the frame's tag on every tab change before the new content is chosen.
			middlemodel.setTag("");
			// 当前对象的TAG 和 当前焦点对象的TAG
			String tag = view.getTag().toString();
			String focusTag = "";
			// With no loaded tab, focusTag stays empty, so any tab chosen next starts its
			// activity.
			if (currFocusView != null) {
				focusTag = currFocusView.getTag().toString();
			}
			// The height is read at touch time, after layout has run, rather than during
			// initialisation.
			bottom_h = (findViewById(R.id.bottom_layout)).getHeight();
			if ("contact".equals(tag)) {
				my_friends.setBackgroundResource(R.drawable.fun_contact_sel);
				view.setBackgroundResource(R.drawable.bottom_sel);
				isExit = true;
				// Reselecting the loaded contact tab only restores its highlight and does not
				// start the activity again.
				if (!"contact".equals(focusTag)) {
					Intent intent = new Intent();
					intent.setClass(context, MaxContactApp.class);
					Bundle bund = new Bundle();
					bund.putSerializable("Str", middlemodel);
					intent.putExtras(bund);
					load_view = ((ActivityGroup) context)
							.getLocalActivityManager().startActivity("contact",
									intent).getDecorView();
					load_view
							.setAnimation(AnimationUtils.loadAnimation(context,
									R.anim.mid_animation));
					// Removing the old views first leaves the new activity's decor view as the
					// frame's only child.
					middlemodel.removeAllViews();
					middlemodel.addView(load_view);
					currFocusView = friend_layout;
					setVisibility(View.VISIBLE);
					logoTitleBar.setVisibility(View.VISIBLE);
				}
			} else if ("call".equals(tag)) {
				phone_call.setBackgroundResource(R.drawable.fun_call_sel);
				view.setBackgroundResource(R.drawable.bottom_sel);
				isExit = false;
				if (!"call".equals(focusTag)) {
					load_view = ((ActivityGroup) context)
							.getLocalActivityManager().startActivity("call",
									new Intent().setClass(context,
											MaxVoipDialPanel.class))
							.getDecorView();
					load_view
							.setAnimation(AnimationUtils.loadAnimation(context,
									R.anim.mid_animation));
					middlemodel.removeAllViews();
					middlemodel.addView(load_view);
					currFocusView = call_layout;
				}
				// The call tab hides this whole bar and shows the dial panel's static dialKeys
				// each time it is chosen, even when the panel is already loaded.
				setVisibility(View.GONE);
				MaxVoipDialPanel.dialKeys.setVisibility(View.VISIBLE);
				logoTitleBar.setVisibility(View.VISIBLE);
			} else if ("fill".equals(tag)) {
				fill.setBackgroundResource(R.drawable.fun_fill_sel);
				view.setBackgroundResource(R.drawable.bottom_sel);
				isExit = false;
				if (!"fill".equals(focusTag)) {
					load_view = ((ActivityGroup) context)
							.getLocalActivityManager().startActivity("fill",
									new Intent().setClass(context,
											HBMainFillApp.class)).getDecorView();
					load_view
							.setAnimation(AnimationUtils.loadAnimation(context,
									R.anim.mid_animation));
					middlemodel.removeAllViews();
					middlemodel.addView(load_view);
					currFocusView = fill_layout;
					setVisibility(View.VISIBLE);
					// The fill tab keeps the bar visible but hides the title bar.
					logoTitleBar.setVisibility(View.GONE);
				}
			} else if ("more".equals(tag)) {
				more_function.setBackgroundResource(R.drawable.fun_mor_sel);
				view.setBackgroundResource(R.drawable.bottom_sel);
				bottom_h = (findViewById(R.id.bottom_layout)).getHeight();
				showOtherFunction();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 恢复默认的显示状态
	 * 
	 * @param view
	 */
	private void revertImage(View view) {
		// A null view or an unknown tag leaves every background as it is.
		if (view != null) {
			String tag = view.getTag().toString();
			if ("contact".equals(tag)) {
				my_friends.setBackgroundResource(R.drawable.fun_contact);
				// Resource id 0 removes the layout's background, clearing its highlight.
				view.setBackgroundResource(0);
			} else if ("call".equals(tag)) {
				phone_call.setBackgroundResource(R.drawable.fun_call);
				view.setBackgroundResource(0);
			} else if ("fill".equals(tag)) {
				fill.setBackgroundResource(R.drawable.fun_fill);
				view.setBackgroundResource(0);
			} else if ("more".equals(tag)) {
				more_function.setBackgroundResource(R.drawable.fun_mor);
				view.setBackgroundResource(0);
			}
		}
	}

	/**
	 * 显示功能选项
	 * 
	 */
	private void showOtherFunction() {
		// The grid and popup are built only on the first call, and later calls show the same
		// popup.
		if (pw == null) {
			// The item order gives the grid positions 0 to 5 that MoreFunc_op switches on, so the
			// two lists must be kept in step.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("imageItem", R.drawable.more_sms);
			m.put("textItem", "\u77ed\u4fe1\u7ba1\u7406");
			items.add(m);

			m = new HashMap<String, Object>();
			m.put("imageItem", R.drawable.more_record);
			m.put("textItem", "\u901a\u8bdd\u8bb0\u5f55");
			items.add(m);

			m = new HashMap<String, Object>();
			m.put("imageItem", R.drawable.more_account);
			m.put("textItem", "\u8d26\u53f7\u7ba1\u7406");
			items.add(m);

			m = new HashMap<String, Object>();
			m.put("imageItem", R.drawable.more_system);
			m.put("textItem", "\u7cfb\u7edf\u7ba1\u7406");
			items.add(m);

			m = new HashMap<String, Object>();
			m.put("imageItem", R.drawable.more_back);
			m.put("textItem", "\u8fd4\u56de\u4e3b\u9875");
			items.add(m);

			m = new HashMap<String, Object>();
			m.put("imageItem", R.drawable.exit);
			m.put("textItem", "\u9000\u51fa\u7cfb\u7edf");
			items.add(m);
			SimpleAdapter sa = new SimpleAdapter(context, items,
					R.layout.grid_item, new String[] { "imageItem", "textItem" },
					new int[] { R.id.image_item, R.id.text_item });
			gridview = new GridView(context);
			gridview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Three columns lay the six items out in two rows of three.
			gridview.setNumColumns(3);
			gridview.setGravity(Gravity.CENTER);
			gridview.setAdapter(sa);
			gridview.setSelector(getResources().getDrawable(
					R.drawable.bottom_fun_selector));
			gridview.setOnItemClickListener(girdListener);
			// The popup is focusable, and a background drawable is set below so that touching
			// outside it dismisses it.
			pw = new PopupWindow(gridview, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			Drawable background = this.getResources().getDrawable(
					R.drawable.more_func_back);
			pw.setBackgroundDrawable(background);
			pw.setAnimationStyle(R.style.PopupAnimation);
			pw.setOnDismissListener(pwListener);
		}
		// Offsetting the popup by bottom_h from Gravity.BOTTOM places it just above the bar.
		pw.showAtLocation(gridview, Gravity.BOTTOM, 0, bottom_h);
	}

	/**
	 * On dismiss, if a tab's activity is loaded, the more highlight left in lastFocusView is
	 * cleared and the loaded tab is highlighted again without restarting it. If nothing is loaded,
	 * the more tab stays selected.
	 */
	private PopupWindow.OnDismissListener pwListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			more_function.setBackgroundResource(R.drawable.fun_mor);
			if (currFocusView != null) {
				revertImage(lastFocusView);
				pwOnDismissRevertImage(currFocusView);
				lastFocusView = currFocusView;
			} else {
				more_function.setBackgroundResource(R.drawable.fun_mor_sel);
				more_layout.setBackgroundResource(R.drawable.bottom_sel);
			}
		}
	};

	private AdapterView.OnItemClickListener girdListener = new AdapterView.OnItemClickListener() {
		// The popup is dismissed first, so its dismiss listener restores the tab highlight before
		// the chosen action runs.
		public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
			pw.dismiss();
			MoreFunc_op(index);
		}
	};

	/**
	 * Works like the highlight half of changeSelImage but never starts an activity; a "more" tag
	 * is not handled because currFocusView never holds more_layout.
	 */
	private void pwOnDismissRevertImage(View view) {
		String tag = view.getTag().toString();
		if ("contact".equals(tag)) {
			my_friends.setBackgroundResource(R.drawable.fun_contact_sel);
			view.setBackgroundResource(R.drawable.bottom_sel);
			isExit = true;
		} else if ("call".equals(tag)) {
			phone_call.setBackgroundResource(R.drawable.fun_call_sel);
			view.setBackgroundResource(R.drawable.bottom_sel);
			isExit = false;
		} else if ("fill".equals(tag)) {
			fill.setBackgroundResource(R.drawable.fun_fill_sel);
			view.setBackgroundResource(R.drawable.bottom_sel);
			isExit = false;
		}
	}

	/**
	 * The index is the grid position from showOtherFunction; a value outside 0 to 5 does nothing.
	 */
	private void MoreFunc_op(int index) {
		switch (index) {

		case 0:// 短信管理
			HBScreenSwitch.switchActivity(context, HBSMSScreen.class, null);
			break;
		case 1:// 通话记录
			HBScreenSwitch.switchActivity(context, HBRecordScreen.class, null);
			break;
		case 2:// 账号管理
			HBScreenSwitch.switchActivity(context, HBAccountScreen.class, null);
			break;
		case 3:// 系统管理
			HBScreenSwitch.switchActivity(context, HBSystemScreen.class, null);
			break;
		case 4:// 返回主页
			// Selects the contact tab as if it had been touched.
			reMain();
			break;
		case 5:// 退出系统
			HBMainScreen.exit(context, null);
			break;
		}
	}

	/**
	 * 直接启动第三方应用
	 * 
	 * @param mIntent
	 */
	public void LaunchApplication(Intent mIntent) {
		// Adds a fixed set of extras to the caller's intent, replacing any existing values under
		// the same keys, then starts it from this view's context.
		Bundle bundle = new Bundle();
		bundle.putString("SID", "70100001");
		bundle.putString("SPASS", "70100001");
		bundle.putString("SMDOMAIN", "70100001");
		bundle.putString("SMPROT", "70100001");
		bundle.putString("SSDOMAIN", "70100001");
		bundle.putString("SSPORT", "70100001");
		bundle.putString("SEXTRA", "70100001");// EXTRA信息
		mIntent.putExtras(bundle);
		context.startActivity(mIntent);
	}
	
	/**
	 * 弹出app下载/安装对话框
	 */
	public void popDownloadDialog(String appName,String downloadUrl,int downloadTaskId){
		// The task id is stored, and the dialog then shows one of three states: an unknown id
		// offers to start a new download, a task at 100 offers install, and any other listed task
		// offers resume or cancel.
		this.downloadTaskId = downloadTaskId;
		
		// The context must be an Activity, because its layout inflater is used.
		View dialogView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.dialog_button, null);
		final Dialog dlg = new Dialog(this.context,R.style.dialog);
		dlg.setContentView(dialogView);
		// The dialog's views are kept in fields, so later clicks, download callbacks and
		// operateDownloadFinish all act on the most recently opened dialog.
		title = (TextView)dlg.findViewById(R.id.title);
		determine = (Button)dlg.findViewById(R.id.determine);
		cancelDownload = (Button)dlg.findViewById(R.id.cancelDownload);
		cancelDialog = (Button)dlg.findViewById(R.id.cancelDialog);
		cancelDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		install = (Button)dlg.findViewById(R.id.install);
		progressBar = (ProgressBar)dlg.findViewById(R.id.progressBar);		
		HashMap<Integer,DownloadTask> downloadTaskList = this.application.downloadTaskList;
		// The int id is autoboxed to an Integer key for the lookup.
		if(downloadTaskList.containsKey(downloadTaskId)){
			DownloadTask mDownloadTask = downloadTaskList.get(downloadTaskId);
			// Progress is checked only while the dialog opens; an open dialog does not switch to
			// install when a download finishes.
			if(mDownloadTask.getProgress() == 100){
				this.operateDownloadFinish(mDownloadTask);
			}else{
				cancelDownload.setVisibility(View.VISIBLE);
				cancelDownload.setOnClickListener(new OperateDownloadOnClickListener(mDownloadTask));
				cancelDownload.setTag("cancelDownload");
				determine.setOnClickListener(new OperateDownloadOnClickListener(mDownloadTask));
				determine.setTag("determine");
			}
			
		}else{
			cancelDownload.setVisibility(View.GONE);
			// The new task is not added to downloadTaskList until its determine button starts it.
			DownloadTask mDownloadTask = new DownloadTask();
			mDownloadTask.setAppName(appName);
			mDownloadTask.setDownloadUrl(downloadUrl);
			mDownloadTask.setId(downloadTaskId);
			determine.setOnClickListener(new OperateDownloadOnClickListener(mDownloadTask));
			determine.setTag("determine");
			title.setText(R.string.cur_software_not_exist_is_installed);
		}
		
		dlg.show();
	}
	
	/**
	 * One listener class serves the determine, cancelDownload and install buttons, choosing its
	 * action from the tag each button was given.
	 */
	class OperateDownloadOnClickListener implements OnClickListener{
		
		DownloadTask mDownloadTask;
		
		public OperateDownloadOnClickListener(DownloadTask mDownloadTask){
			this.mDownloadTask = mDownloadTask;
		}
		
		@Override
		public void onClick(View v) {
			String operate = v.getTag().toString();
			if(operate.equals("determine")){
				
				// Only a paused task is started; pressing determine on a running task shows a
				// toast instead.
				if(!mDownloadTask.pause){
					Toast.makeText(context, R.string.the_software_has_been_downloaded, Toast.LENGTH_SHORT).show();
				}else{	
					mDownloadTask.pause = false;
					// The task is stored in the shared map before its thread starts, so reopening
					// the dialog for the same id finds it.
					application.downloadTaskList.put(mDownloadTask.getId(), mDownloadTask);
					cancelDownload.setVisibility(View.VISIBLE);
					cancelDownload.setOnClickListener(new OperateDownloadOnClickListener(mDownloadTask));
					cancelDownload.setTag("cancelDownload");
					title.setText(R.string.init_download_please_wait);
					// The download runs on a new thread so the network work stays off the UI
					// thread.
					new Thread(new DownloadRunnable(mDownloadTask)).start();
				}
			}else if(operate.equals("cancelDownload")){
				new AlertDialog.Builder(context).setTitle(R.string.determine_cancel_task)
	            .setPositiveButton(R.string.login_dialog_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming the cancel marks the task paused and removes it from the map,
						// so the next dialog for this id treats it as new.
						mDownloadTask.pause = true;
						cancelDownload.setVisibility(View.GONE);
						application.downloadTaskList.remove(mDownloadTask.getId());
	                }
	            })
	            .setNegativeButton(R.string.login_dialog_cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	dialog.cancel();
	                }
	            })
	            .show();
			}else if(operate.equals("install")){
				String url = mDownloadTask.getDownloadUrl();
				String filename = url.substring(url.lastIndexOf("/") + 1);
				String file = Environment.getExternalStorageDirectory()+"/max/download/"+filename;
				Intent intent = new Intent(Intent.ACTION_VIEW);  
	            // The package-archive MIME type on a file Uri asks the system to open the APK for
	            // installation.
	            intent.setDataAndType(Uri.fromFile(new File(file)),  
	                    "application/vnd.android.package-archive");  
	            context.startActivity(intent);
			}
		}
	}
	
	
	class DownloadRunnable implements Runnable {
		
		DownloadTask mDownloadTask;
		
		public DownloadRunnable(DownloadTask mDownloadTask){
			this.mDownloadTask = mDownloadTask;
		}
		
		public void run(){          	
			// Downloads into max/download on external storage, passing the task so its progress
			// can be updated.
			FileDownloader mFileDownloader = new FileDownloader(context,new File(Environment.getExternalStorageDirectory(),"/max/download/"),3,mDownloadTask);          
			try {
				mFileDownloader.download(new FileDownloader.DownloadProgressListener(){
					@Override
						public void onDownloadSize(int downsize,int totalsize,DownloadTask mDownloadTask) {
						// The count is widened to long before multiplying, because 30,000,000 ×
						// 100 = 3,000,000,000 overflows an int. With a total of 60,000,000 bytes
						// the result is 50.
						int progress = (int) ((long) downsize * 100 / totalsize);
						// popDownloadDialog later reads this value, and 100 switches the dialog to
						// its install state.
						mDownloadTask.setProgress(progress);
					}					
				});
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download leaves the list, as a cancelled one does, so it can be started again.
				mDownloadTask.pause = true;
				application.downloadTaskList.remove(mDownloadTask.getId());
			}
		}

	}
	
	/**
	 * Switches the last opened dialog to its install state, hiding progress, cancel and determine;
	 * it relies on fields set by popDownloadDialog, so it must follow a call to it.
	 */
	public void operateDownloadFinish(DownloadTask mDownloadTask){
		progressBar.setVisibility(View.GONE);
		cancelDownload.setVisibility(View.GONE);
		determine.setVisibility(View.GONE);
		install.setVisibility(View.VISIBLE);
		install.setOnClickListener(new OperateDownloadOnClickListener(mDownloadTask));
		install.setTag("install");
		title.setText(R.string.download_finish);
	}

	/**
	 * 返回主页
	 * 
	 */
	public void reMain() {
		// Makes the bar visible again if it was hidden, then selects the contact tab through the
		// same path as a touch.
		try {
			// 显示底部的菜单
			if (bottomView.getVisibility() == View.GONE) {
				bottomView.setVisibility(View.VISIBLE);
			}

			View v = friend_layout;
			revertImage(lastFocusView);
			changeSelImage(v);
			lastFocusView = v;
		} catch (Exception e) {
		}
	}

	/**
	 * 联系人电话列表直接进入呼叫面板
	 * 
	 * @param withPhoneNumber
	 * @param name
	 */
	public void gotoDialPanel(String withPhoneNumber, String name) {
		try {
			// 显示底部的菜单
			if (bottomView.getVisibility() == View.GONE) {
				bottomView.setVisibility(View.VISIBLE);
			}

			View v = call_layout;
			// The number and name are placed in the dial panel's static fields before
			// changeSelImage starts or shows the panel.
			MaxVoipDialPanel.cachedNumber = withPhoneNumber;
			MaxVoipDialPanel.cachedName = name;
			revertImage(lastFocusView);
			changeSelImage(v);
			lastFocusView = v;
		} catch (Exception e) {
		}
	}

	/**
	 * True while the contact tab is selected and false after the call or fill tab is chosen.
	 */
	public boolean isExit() {
		return isExit;
	}

	public View getBottomView() {
		return bottomView;
	}

	/**
	 * Finishes the host activity, ignoring any exception, such as a context that is not an
	 * Activity.
	 */
	public void finishMain() {
		try {
			((Activity) context).finish();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 点击底部导航某一项(contact, call, fill)
	 * @param whatBarItem
	 */
	public void clickBottomBarLayout(String whatBarItem){
		// Only "contact", "call" and "fill" map to a layout; any other value passes null to
		// changeSelImage and into lastFocusView.
		View v = null;
		if(whatBarItem.equals("contact")){
			v = friend_layout;
		}else if(whatBarItem.equals("call")){
			v = call_layout;
		}else if(whatBarItem.equals("fill")){
			v = fill_layout;
		}
		revertImage(lastFocusView);
		changeSelImage(v);
		lastFocusView = v;
	}
}
