/*
 * Activity with three tabs: an IM friend list grouped by roster group, a nearby-people page, and
 * the phone address book with a letter index and incremental search. At start it binds the IM
 * service through the application context. Once connected, a login task fetches the roster, groups
 * contacts and sorts them by status and name, builds the group views, and registers roster and
 * chat listeners. Roster and message callbacks arrive on binder threads and post message codes to
 * the handler, which rebuilds or patches the group views on the UI thread. Incoming messages are
 * kept per participant in chatMap and either passed to the open chat screen or turned into a
 * notification plus a pulsing head image tracked in headAnimationMap.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.app.util.MaxOffLineDialog;
import com.elneren.dail.MaxScrollView;
import com.elneren.dail.MyToast;
import com.elneren.db.MaxChatBeam;
import com.elneren.project.im.IMService;
import com.elneren.project.im.MaxApplication;
import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.IMChatManager;
import com.elneren.project.im.service.LoginAsyncTask;
import com.elneren.project.im.service.PresenceAdapter;
import com.elneren.project.im.service.aidl.IChat;
import com.elneren.project.im.service.aidl.IChatManager;
import com.elneren.project.im.service.aidl.IChatManagerListener;
import com.elneren.project.im.service.aidl.IIMRosterListener;
import com.elneren.project.im.service.aidl.IMessageListener;
import com.elneren.project.im.service.aidl.IRoster;
import com.elneren.project.im.service.aidl.IXmppFacade;
import com.elneren.project.im.utils.SortedList;
import com.elneren.services.http.Net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

public class MaxContactApp extends Activity {
	// 备注名修改后刷新列表
	public static final int UPDATE_CONTACT_ALIAS = 77;
	// 显示头像动画
	public static final int SHOW_HEAD_ANIMATION = 22;
	// 重发登录IM
	public static final int REPEAT_LOGIN = 66;
	// 更新状态
	private static final int UPDATE_CONTACT_STATUS = 11;
	// 更新备注名
	private static final int UPDATE_NOTE_NAME = 0;
	// 重置头像动画
	private static final int RESET_SHOW_HEAD_ANIMATION = 33;
	/**
	 * Handled by taking the binder from IMService.mBind when no facade is held yet, then executing
	 * the login task if it is still pending. This gives a second route into login besides
	 * onServiceConnected, and whichever comes first wins because the other finds the task no
	 * longer PENDING.
	 */
	public static final int IM_BROADCAST_LOGIN = 111;
	//登录的初始化
	public static final int INIT_LOGIN_IM = 88;
	//重新加载
	public static final int RESET_START_LOAD_ANIMATION = 144;
	//连接服务器超时
	public static final int IM_CONNECTION_TIMED_OUT = 155;
	//显示IM列表
	public static final int SHOW_IM_LIST_VIEW = 122;
	//隐藏IM列表
	public static final int HIDE_IM_LIST_VIEW = 133;
	/**
	 * Posted by the roster listener when entries are deleted. The handler regroups the roster and
	 * calls deleteListView, which removes rows and group views that no longer have contacts.
	 */
	public static final int DELETE_CONTACT_LIST = 44;
	/**
	 * Posted by the roster listener when entries are added. The handler regroups the roster and
	 * calls addListView, which appends rows and groups without rebuilding the existing views.
	 */
	public static final int Add_CONTACT_LIST = 55;
	/**
	 * Handled by unbinding the IM service and drawing the title-bar head in the offline state.
	 */
	public static final int IM_OFF_LINE = 99;
	private static final int DELETE_CONTACT = 1;
	
	/**
	 * Received messages per participant JID, filled by OnMessageListener. The list for a JID is
	 * created on its first message and appended to afterwards, so a list is never empty once
	 * present.
	 */
	private HashMap<String,ArrayList<MaxChatBeam>> chatMap = new HashMap<String,ArrayList<MaxChatBeam>>();
	public static ArrayList<String> chatingFriendList = new ArrayList<String>();
	static final int ACTIVITY_RESULT_CONTACT_INFO = 16;

	/**
	 * Selected tab. showTitleButton maps each value to which title-bar buttons of HBMainScreen are
	 * visible, and onResume reapplies it.
	 */
	private static final int TAG_IM = 1;
	private static final int TAG_MAYKNOW = 2;
	private static final int TAG_ADDRE = 3;
	/**
	 * Presence codes compared with Contact.getStatus(). The comparator puts higher codes first, so
	 * a sorted group lists online (500), then busy (400), then away (300), then offline (100)
	 * contacts.
	 */
	public static final int STATUS_OFFLINE = 100;
	public static final int STATUS_AWAY = 300;
	public static final int STATUS_BUSY = 400;
	public static final int STATUS_ONLINE = 500;
	/**
	 * Set by repeatLogin after it starts the offline dialog. While it is true, later repeatLogin
	 * calls return before starting another dialog.
	 */
	public static boolean isShowDailog = false;
	/**
	 * Explicit action plus package, so the bind resolves to the IM service inside this
	 * application's package.
	 */
	private static final Intent SERVICE_INTENT = new Intent("com.elneren.imservice.action").setPackage("com.elneren.app");
	/**
	 * Latest created instance, assigned in onCreate. The roster listener posts through it to reach
	 * the handler.
	 */
	public static MaxContactApp maxContactApp = null;
	private RelativeLayout tabMessageContext;
	private LinearLayout tabImContext;
	private Button tabMessageButton;
	private Button tabImButton;
	private Button tabMayknow;
	private LinearLayout tabMayknowContext;
	private ListView addreListView;
	private Button loginTimeOutBt;
	private LinearLayout imLayout;
	private ImageView imLoginImageView;
	private TextView imLoginTextView;
	/** 登陆Task对象 */
	private AsyncTask<IXmppFacade, Integer, Boolean> loginTask = new LoginTask();
	private RelativeLayout imLoginLayout;
	private RelativeLayout imRelativeLayout;
	/**
	 * 好友名单
	 */
	private IRoster mRoster;
	
	/**
	 * IM聊天管理类
	 */
	private IChatManager mChatManager;
	
	/**
	 * 当前的会话窗口
	 */
	private IChat mChat;
	
	/**
	 * 当前选中的 会话对象
	 */
	private Contact mSelectedContact;	
	
	/** IM核心服务类 */
	private IXmppFacade mXmppFacade;
	/** 组名称 */
	private ArrayList<String> mListGroup = new ArrayList<String>();
	/**
	 * 联系人列表
	 */
	private List<Contact> mListContact;
	private final ServiceConnection serviceConnection = new IMServiceConnection();
	/**
	 * Group name to contacts, refilled by assignContactToGroups and then wrapped in SortedList by
	 * makeSortedList. The list views read contacts from here by index, so a row's position must
	 * match its contact's position in the sorted list.
	 */
	private final Map<String /* GroupName */, List<Contact> /* Contacts */> mContactOnGroup = new HashMap<String, List<Contact>>();
	/**
	 * Comparator handed to every SortedList built by makeSortedList. It fixes the order of rows
	 * inside each group.
	 */
	private final ComparatorContactListByStatusAndName<Contact> mComparator = new ComparatorContactListByStatusAndName<Contact>();
	private final IMRosterListener mIMRosterListener = new IMRosterListener();
	private final IMessageListener mMessageListener = new OnMessageListener();
	private final IChatManagerListener mChatManagerListener = new ChatManagerListener();
	private NotificationManager mNotificationManager;
	/**
	 * Last presence delivered by onPresenceChanged. UPDATE_CONTACT_STATUS reads it on the UI
	 * thread to find which contact changed, and a newer presence that arrives before the message
	 * is handled replaces it.
	 */
	private PresenceAdapter presenceAdapter;
	private ImInfoActivity imInfoActivity;

	public HashMap<String, ArrayList<MaxChatBeam>> getChatMap() {
		return chatMap;
	}

	public void setChatMap(HashMap<String, ArrayList<MaxChatBeam>> chatMap) {
		this.chatMap = chatMap;
	}

	public IChatManager getmChatManager() {
		return mChatManager;
	}
	
	public IChat getmChat() {
		return mChat;
	}

	public void setmChat(IChat mChat) {
		this.mChat = mChat;
	}

	public IRoster getmRoster() {
		return mRoster;
	}

	public IMessageListener getmMessageListener() {
		return mMessageListener;
	}

	public void setMaxImChatActivity(MaxImChatActivity maxImChatActivity) {
		this.maxImChatActivity = maxImChatActivity;
	}

	public MaxImChatActivity getMaxImChatActivity() {
		return maxImChatActivity;
	}

	private MaxImChatActivity maxImChatActivity;
	
	/**
	 * JIDs that have unread messages. Key and value are both the JID. setHeadAnimation adds
	 * entries. The list builders start the head animation for rows whose JID is a key, and the
	 * per-group counters count them.
	 */
	private HashMap<String,String> headAnimationMap = new HashMap<String,String>();
	
	public HashMap<String, String> getHeadAnimationMap() {
		return headAnimationMap;
	}

	public void setHeadAnimationMap(HashMap<String, String> headAnimationMap) {
		this.headAnimationMap = headAnimationMap;
	}

	public IXmppFacade getmXmppFacade() {
		return mXmppFacade;
	}

	public Handler getHandler() {
		return handler;
	}

	private LinearLayout imLoginTimeOutLinearLayout;
	private MaxScrollView maxImScrollView;
	private MediaPlayer mediaPlayer;
	
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public String getAnimationjid() {
		return animationjid;
	}

	public void setAnimationjid(String animationjid) {
		this.animationjid = animationjid;
	}

	/**
	 * Sender JID of the most recent incoming message, set by OnMessageListener.
	 * SHOW_HEAD_ANIMATION resolves it to a roster contact, and onResume re-runs the head
	 * animations when it is non-null.
	 */
	private String animationjid;
	private IMChatManager imChatManager;
	
	public IMChatManager getImChatManager() {
		return imChatManager;
	}

	public void setImChatManager(IMChatManager imChatManager) {
		this.imChatManager = imChatManager;
	}

	/**
	 * Set only through setConnection. It is passed to VCard.load by the vCard loader threads and
	 * by setSignature.
	 */
	private XMPPConnection connection;
	private int tagPage = TAG_IM;
	private boolean isInitMayknow = true; //是否是第一次初始化 附近的人页面
	private boolean isInitAddreListView = true; //是否是第一次初始化 
	/**
	 * Together with isInitAddreListView this decides when the address tab reloads its contacts.
	 * See the address-tab branch of tabButtonOnClick.
	 */
	private boolean isAddreListLoadEnd = true;
	public static PersonalInfoActivity personalInfoActivity;
	private EditText searchEditText;
	private LinearLayout contactTab;
	/**
	 * Caches search results by query length, used by getSearchResult. There are 11 slots, so the
	 * lengths the search branch handles (1 to 10) all fit. Example: typing "ab" stores its result
	 * at searchCache[2].
	 */
	private List[] searchCache = new ArrayList[11];
	
	
	
	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	private TextView showLetterText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before findByIds looks up the views and before boundEvents
		// attaches listeners to them.
		setContentView(R.layout.max_contacts_layout);
		maxContactApp = this;
		// The receiver is handed the UI handler so that a broadcast with the IM_LOGIN action can
		// drive the login steps on the UI thread.
		MaxIMBroadcast bc = new MaxIMBroadcast(handler);
         IntentFilter mReceiverFilter = new IntentFilter();
		mReceiverFilter.addAction("android.intent.action.IM_LOGIN");
		registerReceiver(bc, mReceiverFilter);
		System.out.println("onCreate==>MaxContactApp");
		findByIds();
		boundEvents();
		// Loads the address book into contacts early. The address tab replaces it with a
		// letter-sorted copy the first time it is shown.
		contacts = HBContactManage.getHBContactInfo();
		// Login starts half a second after creation through INIT_LOGIN_IM, which binds the service
		// and slides the loading indicator into view.
		handler.sendEmptyMessageDelayed(INIT_LOGIN_IM, 500);
	}
	@Override
	protected void onResume() {
		super.onResume();
		showTitleButton(tagPage);
		if(animationjid != null){
			// Re-applies the unread head animations to the rows, since they are only redrawn when
			// a message or list change arrives.
			handler.sendEmptyMessage(RESET_SHOW_HEAD_ANIMATION);
		}
		// Restarts the loading indicator animation from its first frame, but only if it is already
		// running.
		handler.sendEmptyMessage(RESET_START_LOAD_ANIMATION);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("~~~MaxContactApp.onDestroy~~~");
		// The service was bound through the application context, so it is unbound through the same
		// context. Going offline may have unbound it already, and unbinding again throws.
		try {
			// Without this unbind the service connection would stay held by the application
			// context after this activity is gone.
			MaxApplication.getInstance().unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the Activity's own key handling, so Back
		// does not finish this screen here and the key is reported as unhandled.
		return false;
	}
	

	/**
	 * 根据tag页显示标题栏的按钮
	 */
	private void showTitleButton(int tagPage){
		// Reads the title-bar buttons from static fields of HBMainScreen, so that screen must have
		// created them before any tab is shown here.
		switch (tagPage) {
		case TAG_IM:
			HBMainScreen.inviteFriend.setVisibility(View.GONE);
			HBMainScreen.maxImAddFriend.setVisibility(View.VISIBLE);
			break;
		case TAG_MAYKNOW:
			HBMainScreen.inviteFriend.setVisibility(View.GONE);
			HBMainScreen.maxImAddFriend.setVisibility(View.GONE);
			break;
		case TAG_ADDRE:
			HBMainScreen.inviteFriend.setVisibility(View.VISIBLE);
			HBMainScreen.maxImAddFriend.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	private void findByIds(){
		imLoginLayout = (RelativeLayout) findViewById(R.id.MaxImLoadLayout);
		imLoginImageView = (ImageView) findViewById(R.id.MaxImLoadImageView);
		imLoginTextView = (TextView) findViewById(R.id.MaxImLoadTextView);
		
		tabMessageButton = (Button) findViewById(R.id.TabHostMessage);
		tabImButton = (Button) findViewById(R.id.TabHostIm);
		tabMessageContext = (RelativeLayout) findViewById(R.id.TabMessageContext);
		tabImContext      = (LinearLayout) findViewById(R.id.TabImContext);
		
		contactTab = (LinearLayout) findViewById(R.id.ContactTab);
		addreListView = (ListView) findViewById(R.id.AddreListView);
		imLayout = (LinearLayout) findViewById(R.id.MaxImLayout);
		maxImScrollView = (MaxScrollView) findViewById(R.id.MaxImScrollView);
		imRelativeLayout = (RelativeLayout) findViewById(R.id.MaxImRelativeLayout);
		imLoginTimeOutLinearLayout = (LinearLayout) findViewById(R.id.MaxImLoginTimeOutLinearLayout);
		loginTimeOutBt = (Button) findViewById(R.id.LoginTimeOutButton);
		
		letterList = (LinearLayout) findViewById(R.id.MaxContactLetterList);
		showLetterText = (TextView) findViewById(R.id.MaxShowLetterText);
		searchEditText = (EditText) findViewById(R.id.MaxAddreSearch);
		tabMayknow = (Button) findViewById(R.id.TabHostMayknow);
		tabMayknowContext = (LinearLayout) findViewById(R.id.TabMayknowContext);
		
		
		// MediaPlayer.create returns a player already prepared for the raw sound.
		// OnMessageListener starts it on every incoming message.
		mediaPlayer =  MediaPlayer.create(this, R.raw.msg);
		
		
	}
	
	private void boundEvents() {
		tabMessageButton.setOnClickListener(tabButtonOnClick);
		// The retry button on the timeout panel posts REPEAT_LOGIN, which rebinds the service with
		// a fresh login task.
		loginTimeOutBt.setOnClickListener(loginTiemOutButtonClick);
		tabImButton.setOnClickListener(tabButtonOnClick);
		tabMayknow.setOnClickListener(tabButtonOnClick);
		// The letter strip handles raw touches so that a finger dragged along it keeps moving the
		// address list.
		letterList.setOnTouchListener(letterOnTouch);
		// Every edit of the search box runs afterTextChanged, which filters the address list.
		searchEditText.addTextChangedListener(searchEditTextOnChange);
		
	}
	
	private View.OnClickListener loginTiemOutButtonClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Runs the same rebind path as any other repeated login, rather than calling the
			// service directly.
			handler.sendEmptyMessage(REPEAT_LOGIN);
		}
	};
	
	/**
	 * Returns the contacts whose user_name contains str; null names are skipped. The result is
	 * also stored at searchCache[str.length()], so str must be at most 10 characters long.
	 */
	private List<HBContactInfo> getSearchResult(String str,List<HBContactInfo> contacts){
		String name = null;
		List<HBContactInfo> cList = new ArrayList<HBContactInfo>();
		// Matching is a case-sensitive substring test. For example, names Anna, Hanna and Bo with
		// str "nn" give [Anna, Hanna], and that result is stored at searchCache[2].
		for (HBContactInfo c : contacts) {
			name = c.user_name;
			if(name != null && name.contains(str)){
				cList.add(c);
			}
		}
		searchCache[str.length()] = cList;
		return cList;
	}
	
	private TextWatcher searchEditTextOnChange = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		
		// Empty text restores the full list and clears the per-length cache. Lengths 1 to 10
		// narrow the list currently shown. When that list is empty and a result is cached for this
		// length, the cached list is searched instead. Example: "abc" matched nothing, and
		// deleting back to "ab" re-filters searchCache[2]. Text of 11 or more characters leaves the list
		// as it is.
		public void afterTextChanged(Editable s) {
			// Reads the text from the field itself rather than from s. Both hold the same text
			// after the change.
			String searchStr = searchEditText.getText().toString();
			if(addreListAdapter != null && searchStr.equals("")){
				addreListAdapter.setContacts(contacts);
				addreListAdapter.setEditStr(searchStr);
				addreListAdapter.notifyDataSetChanged();
				searchCache = new ArrayList[11];
			}else if(addreListAdapter != null && addreListAdapter.getContacts() != null && searchStr.length() < 11 && searchStr.length() > 0){
				if(addreListAdapter.getContacts().size() == 0 && searchCache[searchStr.length()] != null){
					addreListAdapter.setContacts(getSearchResult(searchStr,searchCache[searchStr.length()]));
					addreListAdapter.setEditStr(searchStr);
					addreListAdapter.notifyDataSetChanged();
				}else{
					// The input is the list the adapter currently shows, not the full address
					// book, so each added character narrows the previous result. Typing "a" and
					// then "ab" filters the "a" matches.
					addreListAdapter.setContacts(getSearchResult(searchStr,addreListAdapter.getContacts()));
					addreListAdapter.setEditStr(searchStr);
					addreListAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	
	private LinearLayout letterList;
	/**
	 * Index letters in the order the address list is grouped, with "#" first. sortLetterGroup
	 * keeps a contact only when its user_pinying equals one of these entries ignoring case, so a
	 * contact whose user_pinying is anything else is not listed.
	 */
	private String[] letterStr = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	/**
	 * Letter to the list position of that letter's first contact, stored as a decimal string. For
	 * example, with two "#" contacts and three "A" contacts, "#" maps to "0", "A" to "2", and the
	 * first "B" contact to "5".
	 */
	private HashMap<String,String> letterIndexMap = new HashMap<String,String>();
	private PopupWindow pw;

	
	
	
	private View.OnTouchListener letterOnTouch = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// getY is relative to letterList, and each child's getTop is relative to the same
			// parent, so the two compare directly.
			int y = (int) event.getY();
			if(pw != null){
				pw.dismiss();
			}
			// Hit-tests each letter view over its span from top to top plus measured height. The
			// letter under the finger is shown in the overlay, and the list jumps to that letter's
			// first contact. A letter with no contacts has no map entry, so it is shown but
			// nothing scrolls.
			for (int i = 0; i < letterList.getChildCount(); i++) {
				TextView t = (TextView) letterList.getChildAt(i);
				int sy = t.getTop();
				int ey = sy + t.getMeasuredHeight();
				if (y >= sy && y <= ey) {
					String letter = t.getText().toString();
					showLetterText.setText(letter);
					String s = letterIndexMap.get(letter);
					if(s != null){
						int index = Integer.parseInt(s);
						addreListView.setSelection(index);
					}
				}
			}
			// Lifting the finger clears the overlay letter, so it only shows while the strip is
			// being touched.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showLetterText.setText("");
			}
			// Returning true claims the gesture, so the strip keeps receiving the move and up
			// events of the same touch.
			return true;
		}
	}; 
	
	private List<HBContactInfo> contacts ;
	
	private  void initAddreListView(List<HBContactInfo> unsorted){
		// Sorting also rebuilds letterIndexMap. The letter strip and the list must therefore come
		// from the same call.
		contacts = sortLetterGroup(unsorted);
		addreListAdapter = new MaxAddreListAdapter(MaxContactApp.this,contacts);
		
		addreListView.setAdapter(addreListAdapter);
		// Clicks are resolved against the adapter's current contacts, so a filtered list dials the
		// contact actually shown at that position.
		addreListView.setOnItemClickListener(addreListOnClick);
	}
	
	private ArrayList<HBContactInfo> sortLetterGroup(List<HBContactInfo> unsorted){
		ArrayList<HBContactInfo>  list = new ArrayList<HBContactInfo>();
		// Cleared first so no letter keeps a position from an earlier list.
		letterIndexMap.clear();
		try {
			if(unsorted != null){
				int index = 0;
				// Scans every contact once per letter, 27 passes in all. The output is grouped in
				// letterStr order while keeping the original order within a letter.
				for (int i = 0; i < letterStr.length; i++) {
					for (HBContactInfo contact : unsorted) {
						String py = contact.user_pinying;
						if(letterStr[i].equalsIgnoreCase(py)){
							String tag = letterIndexMap.get(letterStr[i]); 
							// Only the first contact of each letter records its position. index
							// counts every contact already added, so it is exactly where this
							// contact lands in list.
							if(tag == null){
								letterIndexMap.put(letterStr[i], index + "");
							}
							list.add(contact);
							index++;
						}
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			// If unsorted changes during iteration, the whole grouping is redone from the start.
			// This repeats until a pass completes.
			list = sortLetterGroup(unsorted);
			e.printStackTrace();
		}
		
		
		return list;
		
	}
	
	private MaxAddreListAdapter addreListAdapter;
	
	
	private AdapterView.OnItemClickListener addreListOnClick = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes the adapter's current, possibly filtered, contact list.
			HBContactInfo contact = addreListAdapter.getContacts().get(position);
			judgeTelephoneNumber(contact);
		}
	};
	
	/**
	 * Chooses the dial path by phone count. With more than one number it shows a chooser, with
	 * exactly one it dials straight away, and with none it shows a toast. Each number is passed
	 * through MaxContactUtil.formatNumber before it is shown or dialed.
	 */
	private void judgeTelephoneNumber(final HBContactInfo contact) {
		int n = contact.cont_phones.size();
		if (1 < n) {
			final String[] choices = new String[n];
			int i = 0;
			for (HashMap<String, Object> m : contact.cont_phones) {
				// choices keeps the order of cont_phones, so the index the chooser returns maps
				// straight back to a number.
				choices[i] = MaxContactUtil.formatNumber(m.get(HBContactManage.CON_PHONE_MULT).toString());
				i++;
			}
			
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.btn_star)
					.setTitle("当前联系人有" + n + "号码，请选择其中一个")
					.setItems( choices , new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									String phoneNum = choices[which];
									// cachedName is set to the contact's name before each call is
									// placed.
									MaxVoipDialPanel.cachedName = contact.user_name;
									MaxVoipDialPanel.makeOutgoingCall(MaxContactApp.this, phoneNum,
											MaxSettingConstant.callSetting);
								}
							}).create(); dialog.show();
		} else if(1 == n){
			String phoneNum = MaxContactUtil.formatNumber(contact.cont_phones.get(0).get(HBContactManage.CON_PHONE_MULT).toString());
			MaxVoipDialPanel.cachedName = contact.user_name;
			MaxVoipDialPanel.makeOutgoingCall(MaxContactApp.this,
					phoneNum,
					MaxSettingConstant.callSetting);
		}else if(n == 0){
			new MyToast(MaxApplication.getInstance(), "抱歉,当前用户号码为空!");
		}
	}
	
	View.OnTouchListener groupBarOnTouch = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// Reacts only on finger up. The group's contact list is the second child of the bar's
			// parent, and the arrow image is the bar's first child.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				LinearLayout l = (LinearLayout) ((LinearLayout)v.getParent()).getChildAt(1);
				RelativeLayout relativeLayout = (RelativeLayout) v;
				ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				// When hiding, the list stays visible until the shrink animation ends and only
				// then becomes GONE, so the animation can be seen. When showing, it becomes
				// VISIBLE as soon as the grow animation starts.
				if (l.isShown()) {
					//在父容器中将父父容器隐藏
					imageView.setBackgroundResource(R.drawable.group_hide_flag);
					Animation animation = AnimationUtils.loadAnimation(MaxContactApp.this, R.anim.scale_hide);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
							
						}
						
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						public void onAnimationEnd(Animation animation) {
							l.setVisibility(View.GONE);
						}
					});
					l.startAnimation(animation);
				} else {
					// 在父容器中将父父容器显示
					imageView.setBackgroundResource(R.drawable.group_show_flag);
					Animation animation = AnimationUtils.loadAnimation(MaxContactApp.this, R.anim.scale_show);
					l.startAnimation(animation);
					l.setVisibility(View.VISIBLE);
				}
			}
			// Returning false leaves the event to the view's normal handling.
			return false;
		}
	};
	
	/**
	 * item的点击事件
	 */
	private boolean isOnLongClick = false;
	
	View.OnTouchListener imItemOnClick = new View.OnTouchListener() {
		
		public boolean onTouch(final View v, MotionEvent event) {
			// Each new touch starts with the flag cleared. A long press fires before the finger is
			// lifted, so it sets the flag in time for this touch's up event.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				isOnLongClick = false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP ) {
				if(!isOnLongClick){
					
					TextView imItemtextView = (TextView) v.findViewById(R.id.MaxImName);
					TextView nameTextView = (TextView) v.findViewById(R.id.MaxImName);
					final ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
					// The row's JID travels as the hint of its name view, which the list builders
					// set. The visible text is the display name instead.
					final String jidStr = nameTextView.getHint().toString();
					try {
						// Reloads the vCard for this row so its head image and nickname are
						// refreshed when the load returns.
						startLoadVCardTherad(jidStr, mRoster.getContact(jidStr),head,imItemtextView);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setClass(MaxContactApp.this, MaxImChatActivity.class);
					// The chat screen finds its participant through the ChatId extra.
					intent.putExtra("ChatId", jidStr);
					MaxContactApp.this.startActivity(intent);
				}
			}
			// Returning false lets the view keep its own touch processing, which is what detects
			// the long press.
			return false;
		}
	};
	View.OnLongClickListener imItemOnLongClick = new View.OnLongClickListener() {
		
		// The choices order matters: alertDialogOnClick treats index 0 as the alias editor and
		// index 1 as delete.
		public boolean onLongClick(View v) {
			isOnLongClick = true;
			TextView nameTextView = (TextView) v.findViewById(R.id.MaxImName);
			String jidStr = nameTextView.getHint().toString();
			final String[] choices = new String[]{"备注名", "删除"};
			
			AlertDialog dialog = new AlertDialog.Builder(MaxContactApp.this).setIcon(android.R.drawable.btn_star)
					.setTitle(cutOfIMjid(jidStr)).setItems(choices, alertDialogOnClick).create();
			dialog.show();
			try {
				// The dialog's click handler runs later on the UI thread, so mSelectedContact is
				// set by the time either choice is picked.
				mSelectedContact = mRoster.getContact(jidStr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// Returning true consumes the long click.
			return true;
		}
	};
	
	

	
	
	private View.OnClickListener tabButtonOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			Button bt = (Button) v;
			
			// The three tab buttons are the first three children of one layout: IM at 0, nearby at
			// 1 and address book at 2. Each branch highlights its own button and resets the other
			// two.
			LinearLayout linearLayout = (LinearLayout) bt.getParent();
			switch (bt.getId()) {
			case R.id.TabHostIm:
				bt.setBackgroundResource(R.drawable.contact_tab_select);
				linearLayout.getChildAt(1).setBackgroundResource(R.drawable.contact_tab);
				linearLayout.getChildAt(2).setBackgroundResource(R.drawable.contact_tab);
				tabImContext.setVisibility(View.VISIBLE);
				tabMayknowContext.setVisibility(View.GONE);
				tabMessageContext.setVisibility(View.GONE);
				tagPage = TAG_IM;
				showTitleButton(tagPage);
				break;
			case R.id.TabHostMayknow:
				bt.setBackgroundResource(R.drawable.contact_tab_select);
				linearLayout.getChildAt(0).setBackgroundResource(R.drawable.contact_tab);
				linearLayout.getChildAt(2).setBackgroundResource(R.drawable.contact_tab);
				tabMayknowContext.setVisibility(View.VISIBLE);
				tabImContext.setVisibility(View.GONE);
				tabMessageContext.setVisibility(View.GONE);
				tagPage = TAG_MAYKNOW;
				showTitleButton(tagPage);
				// The nearby page is built once, on the first visit to its tab.
				if(isInitMayknow){
					// 附近的人
					new MaxMayknow(MaxContactApp.this);
					isInitMayknow = false;
				}
				break;
			case R.id.TabHostMessage:
				bt.setBackgroundResource(R.drawable.contact_tab_select);
				linearLayout.getChildAt(0).setBackgroundResource(R.drawable.contact_tab);
				linearLayout.getChildAt(1).setBackgroundResource(R.drawable.contact_tab);
				tabMessageContext.setVisibility(View.VISIBLE);
				tabImContext.setVisibility(View.GONE);
				tabMayknowContext.setVisibility(View.GONE);
				tagPage = TAG_ADDRE;
				showTitleButton(tagPage);
				// Until the loader in TalkMain reports the address book complete, the first visit
				// loads whatever contacts exist. Later visits check again and reload once loading
				// has finished, and after that reload no visit reloads again.
				if(isAddreListLoadEnd){
					if(TalkMain.ADDRESS_CONTACT_LOAD_END){
						contacts = HBContactManage.getHBContactInfo();
						initAddreListView(contacts);
						isAddreListLoadEnd = false;
					}else{
						if(isInitAddreListView){
							contacts = HBContactManage.getHBContactInfo();
							initAddreListView(contacts);
							isInitAddreListView = false;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CONTACT_ALIAS:
				try {
					// Fetches the roster again so the changed alias is read from the service. The
					// rest follows the same regroup, sort and redraw sequence as the other roster
					// cases.
					mRoster = mXmppFacade.getRoster();
					if(mRoster != null){
						mContactOnGroup.clear();
						List<String> tmpGroupList = mRoster.getGroupsNames();
						Collections.sort(tmpGroupList);
						mListGroup.clear();
						// The fixed default group always comes first, followed by the server group
						// names in alphabetical order. This is the order in which group views are
						// built.
						mListGroup.add("我的好友");
						mListGroup.addAll(tmpGroupList);
						List<Contact> list = mRoster.getContactList();
						for (int i = 0; i < list.size(); i++) {
							// Replaces the selected contact's entry with a fresh copy from the
							// roster, so the new alias is what gets grouped and shown. It needs
							// mSelectedContact from the long press.
							if(mSelectedContact.getJID().equals(list.get(i).getJID())){
								mSelectedContact = mRoster.getContact(mSelectedContact.getJID());
								list.set(i, mSelectedContact);
							}
						}
						((IMServiceConnection) serviceConnection).assignContactToGroups(list,tmpGroupList);
						((IMServiceConnection) serviceConnection).makeSortedList(mContactOnGroup);
						updateListView(mSelectedContact,mContactOnGroup);
						new MyToast(MaxApplication.getInstance(), "备注名修改成功!");
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			case RESET_START_LOAD_ANIMATION:
				// Stopping and then starting the frame animation restarts it from its first frame.
				// A stopped indicator is left stopped.
				if(((AnimationDrawable)imLoginImageView.getBackground()).isRunning()){
					((AnimationDrawable)imLoginImageView.getBackground()).stop();
					((AnimationDrawable)imLoginImageView.getBackground()).start();
				}
				break;
			case IM_BROADCAST_LOGIN:
				if(mXmppFacade == null){
					mXmppFacade = IMService.mBind;
					if(mXmppFacade != null && loginTask.getStatus() == AsyncTask.Status.PENDING){
						loginTask = loginTask.execute(mXmppFacade);
					}
				}
				break;
			case RESET_SHOW_HEAD_ANIMATION:
				resetHeadAnimation(headAnimationMap);
				break;
			case SHOW_HEAD_ANIMATION:
				try {
					if(mRoster != null){
						// parseBareAddress strips the resource, so alice@host/phone becomes
						// alice@host, which is the key the roster uses.
						Contact c = mRoster.getContact(StringUtils.parseBareAddress(animationjid));
						setHeadAnimation(c);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case REPEAT_LOGIN:
				try{
					// Unbinding throws when nothing is bound. That failure is ignored, and the
					// finally block still installs a fresh task and binds again.
					MaxApplication.getInstance().unbindService(serviceConnection);
				}catch(Exception e){
					
				}finally{
					// An AsyncTask can run only once, so each new binding needs a new LoginTask
					// for onServiceConnected to execute.
					loginTask = new LoginTask();
					MaxApplication.getInstance().bindService(SERVICE_INTENT, serviceConnection, BIND_AUTO_CREATE);
				}
				// Half a second later the list slides away and the loading indicator comes back
				// for the new login.
				handler.sendEmptyMessageDelayed(HIDE_IM_LIST_VIEW,500);
				break;
			case DELETE_CONTACT_LIST:
				try {
					if(mRoster != null){
						List<String> tmpGroupList = mRoster.getGroupsNames();
						Collections.sort(tmpGroupList);
						mListGroup.clear();
						mListGroup.add("我的好友");
						mListGroup.addAll(tmpGroupList);
						((IMServiceConnection) serviceConnection).assignContactToGroups(mRoster.getContactList(),tmpGroupList);
						((IMServiceConnection) serviceConnection).makeSortedList(mContactOnGroup);
						// Rows are patched in place instead of rebuilding every group view.
						deleteListView(mContactOnGroup);
						new MyToast(MaxApplication.getInstance(), "删除好友成功！");
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			case Add_CONTACT_LIST:
				try {
					if(mRoster != null){
						List<String> tmpGroupList = mRoster.getGroupsNames();
						Collections.sort(tmpGroupList);
						mListGroup.clear();
						mListGroup.add("我的好友");
						mListGroup.addAll(tmpGroupList);
						((IMServiceConnection) serviceConnection).assignContactToGroups(mRoster.getContactList(),tmpGroupList);
						((IMServiceConnection) serviceConnection).makeSortedList(mContactOnGroup);
						addListView(mContactOnGroup,mListGroup);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
				case UPDATE_CONTACT_STATUS: // 状态更新
				try {
					if(mRoster != null){
						List<String> tmpGroupList = mRoster.getGroupsNames();
						Collections.sort(tmpGroupList);
						mListGroup.clear();
						mListGroup.add("我的好友");
						mListGroup.addAll(tmpGroupList);
						((IMServiceConnection) serviceConnection).assignContactToGroups(mRoster.getContactList(),tmpGroupList);
						((IMServiceConnection) serviceConnection).makeSortedList(mContactOnGroup);
						// The changed contact is looked up by the bare address of the stored
						// presence's sender. Only the groups it belongs to are redrawn.
						Contact c = mRoster.getContact(StringUtils.parseBareAddress(presenceAdapter.getFrom()));
						updateListView(c,mContactOnGroup);
						// The chat and info screens, when registered, redraw their head images
						// with the new status.
						if(maxImChatActivity != null){
							maxImChatActivity.updateHeadImageView();
						}
						if(imInfoActivity != null){
							imInfoActivity.updateHeadImageView();
						}
					}
					
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
				case SHOW_IM_LIST_VIEW:
				{
					// Both views are visible during the swap. The loader slides down by its own
					// height while the list slides in from above, both over 1000 ms, and the
					// loader is hidden only when the list animation ends. Before the loader is
					// measured its height is 0, and the views swap without visible movement.
					imRelativeLayout.setVisibility(View.VISIBLE);
					imLoginLayout.setVisibility(View.VISIBLE);
					TranslateAnimation loaderSlideOut = new TranslateAnimation(0.0f, 0.0f,
							0.0f, imLoginLayout.getMeasuredHeight());
					loaderSlideOut.setDuration(1000);
					imLoginLayout.startAnimation(loaderSlideOut);
					TranslateAnimation listSlideIn = new TranslateAnimation(
							0.0f, 0.0f, -imLoginLayout.getMeasuredHeight(), 0.0f);
					listSlideIn.setDuration(1000);
					listSlideIn.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
							
						}
						
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						public void onAnimationEnd(Animation animation) {
							((AnimationDrawable) imLoginImageView.getBackground()).stop();
							imLoginLayout.setVisibility(View.GONE);
						}
					});
					imRelativeLayout.startAnimation(listSlideIn);
					break;
				}
				case HIDE_IM_LIST_VIEW:
				{
					// The reverse swap: the list slides up out of view while the loader slides
					// back up into place. At the end the loader animation restarts, its text
					// resets, and the list is hidden.
					imRelativeLayout.setVisibility(View.VISIBLE);
					imLoginLayout.setVisibility(View.VISIBLE);
					TranslateAnimation listSlideOut = new TranslateAnimation(0.0f, 0.0f,
							0.0f, -imLoginLayout.getMeasuredHeight());
					listSlideOut.setDuration(1000);
					imRelativeLayout.startAnimation(listSlideOut);
					TranslateAnimation loaderSlideIn = new TranslateAnimation(
							0.0f, 0.0f, imLoginLayout.getMeasuredHeight(), 0.0f);
					loaderSlideIn.setDuration(1000);
					loaderSlideIn.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
							
						}
						
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						public void onAnimationEnd(Animation animation) {
							((AnimationDrawable) imLoginImageView.getBackground()).start();
							imLoginTextView.setText("正在加载...");
							imRelativeLayout.setVisibility(View.GONE);
						}
					});
					imLoginLayout.startAnimation(loaderSlideIn);
					break;
				}
				case IM_OFF_LINE:
					// A second offline in a row finds the service unbound, and unbinding again throws.
					try {
						MaxApplication.getInstance().unbindService(serviceConnection);
					} catch (IllegalArgumentException e) {
					}
					HBMainScreen.settingTiltbarHeadView(STATUS_OFFLINE, HBMainScreen.sex);
					break;
				case INIT_LOGIN_IM:
					// Recreates the task only when none is held. A task that already ran stays in
					// place, and onServiceConnected executes a task only when it is still PENDING.
					if(loginTask == null){
						loginTask = new LoginTask();
					}
					MaxApplication.getInstance().bindService(SERVICE_INTENT, serviceConnection, BIND_AUTO_CREATE);
					handler.sendEmptyMessage(HIDE_IM_LIST_VIEW);
					break;
				case IM_CONNECTION_TIMED_OUT:
					// Swaps the contact scroll view for the retry panel, then slides that area in
					// after 550 ms so the panel can be seen.
					maxImScrollView.setVisibility(View.GONE);
					imLoginTimeOutLinearLayout.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(SHOW_IM_LIST_VIEW, 550);
					break;
				default:
					break;
				}
		}

	};
	
	
	/**
	 * Rebuilds every group view from scratch. Each row stores its JID as the name view's hint,
	 * shows the signature and network label, and starts a vCard load. The head image is set only
	 * by the load's callback. The first group bar gets a 10-pixel top margin.
	 */
	private void initImListView(ArrayList<String> listGroup,Map<String,List<Contact>> contactOnGroup){
		imLayout.removeAllViews();
		for (int i = 0; i < mListGroup.size(); i++) {
			View view = LayoutInflater.from(MaxContactApp.this).inflate(R.layout.max_im_group_bar, null);
			RelativeLayout groupBar = (RelativeLayout) view.findViewById(R.id.MaxImGroup);
			TextView textView = (TextView) view.findViewById(R.id.MaxImGroupText);
			LinearLayout imListView = (LinearLayout) view.findViewById(R.id.MaxImListView);
			textView.setText(mListGroup.get(i) + "");
			for (int k = 0; k < contactOnGroup.get(listGroup.get(i)).size(); k++) {
				View item = LayoutInflater.from(MaxContactApp.this).inflate(R.layout.max_im_group_list_item, null);
				ImageView head = (ImageView) item.findViewById(R.id.FriendItemPortrait);
				Contact c = contactOnGroup.get(listGroup.get(i)).get(k);
				item.setOnTouchListener(imItemOnClick);
				item.setOnLongClickListener(imItemOnLongClick);
				
				Button rightButton = (Button) item.findViewById(R.id.MaxImRightButton);
				// The info button finds its row two parents up and reads the signature, name and
				// JID that are currently shown. It opens ImInfoActivity for a result that
				// onActivityResult may turn into a call.
				rightButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						View view = (View) v.getParent().getParent();
						TextView SignerTextView = (TextView) view.findViewById(R.id.MaxImSigner);
						String signerStr = SignerTextView.getText().toString();
						TextView imItemtextView = (TextView) view.findViewById(R.id.MaxImName);
						String nameStr = imItemtextView.getText().toString();
						TextView nameTextView = (TextView) view.findViewById(R.id.MaxImName);
						ImageView head = (ImageView) view.findViewById(R.id.FriendItemPortrait);
						AnimationDrawable ad = (AnimationDrawable) head.getBackground();
						String jidStr = nameTextView.getHint().toString();
						Intent intent = new Intent();
						intent.putExtra("jid", jidStr);
						intent.putExtra("signer", signerStr);
						intent.putExtra("name", nameStr);
						intent.setClass(MaxContactApp.this, ImInfoActivity.class);
						
						
						MaxContactApp.this.startActivityForResult(intent,ACTIVITY_RESULT_CONTACT_INFO);
					}
				});
				
				TextView SignerTextView = (TextView) item.findViewById(R.id.MaxImSigner);
				// The signature is filtered first and then split. For example, hello[net:wifi]
				// gives the WIFI label as s[0] and hello as s[1].
				String[] s = cutOfNet(filterSignerString(c.getMsgState()));
				SignerTextView.setText(s[1]); // 签名
				//最底下状态
				TextView netTextView = (TextView) item.findViewById(R.id.MaxImNet);
				// The bracketed network label appears only for contacts that are not offline.
				if(c.getStatus() != STATUS_OFFLINE){
					netTextView.setText("[" + s[0] + "]");
				}else{
					netTextView.setText("");
				}
				
				
				TextView imItemtextView = (TextView) item.findViewById(R.id.MaxImName);
				startLoadVCardTherad(c.getJID(), c,head,imItemtextView);
				imItemtextView.setText(c.getName() + "");
				imItemtextView.setHint(c.getJID() + "");
				imListView.addView(item, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				
			}
			groupBar.setOnTouchListener(groupBarOnTouch);
			if(i == 0){
				LinearLayout.LayoutParams layoutParams = (LayoutParams) groupBar.getLayoutParams();
				layoutParams.topMargin = 10;
				groupBar.setLayoutParams(layoutParams);
			}
			imLayout.addView(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Walks the wanted group list by index. A position already on screen is updated by its
	 * displayed name and that name is dropped from glist. Past the last existing view, the front
	 * of glist is built as a new group. For example, with [default, A, B] wanted and [default, A]
	 * shown, positions 0 and 1 are updated in place and B is built at position 2.
	 */
	private void addListView(Map<String, List<Contact>> contactOnGroup,ArrayList<String> list){
		ArrayList<String> glist = new ArrayList<String>();
		glist.addAll(list);
		
		int listSize = glist.size();
		for (int i = 0; i < listSize; i++) {
			// Each group built here is removed from the front of glist, so the next new position
			// takes the following group.
			if(i > imLayout.getChildCount() - 1){
				// 添加一个新布局
				if(glist.size() == 0){
					return ;
				}
				
				View groupView = LayoutInflater.from(MaxContactApp.this).inflate(R.layout.max_im_group_bar, null);
				RelativeLayout groupBar = (RelativeLayout) groupView.findViewById(R.id.MaxImGroup);
				TextView textView = (TextView) groupView.findViewById(R.id.MaxImGroupText);
				LinearLayout imListView = (LinearLayout) groupView.findViewById(R.id.MaxImListView);
				textView.setText(glist.get(0) + "");
				
				for (int k = 0; k < contactOnGroup.get(glist.get(0)).size(); k++) {
					View item = LayoutInflater.from(MaxContactApp.this).inflate(R.layout.max_im_group_list_item, null);
					ImageView head = (ImageView) item.findViewById(R.id.FriendItemPortrait);
					Contact c = contactOnGroup.get(glist.get(0)).get(k);
					setStatusHeadImage(c, head);
					item.setOnTouchListener(imItemOnClick);
					item.setOnLongClickListener(imItemOnLongClick);
					
					Button rightButton = (Button) item.findViewById(R.id.MaxImRightButton);
					rightButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							View view = (View) v.getParent().getParent();
							TextView SignerTextView = (TextView) view.findViewById(R.id.MaxImSigner);
							String signerStr = SignerTextView.getText().toString();
							TextView imItemtextView = (TextView) view.findViewById(R.id.MaxImName);
							String nameStr = imItemtextView.getText().toString();
							TextView nameTextView = (TextView) view.findViewById(R.id.MaxImName);
							ImageView head = (ImageView) view.findViewById(R.id.FriendItemPortrait);
							AnimationDrawable ad = (AnimationDrawable) head.getBackground();
							String jidStr = nameTextView.getHint().toString();
							Intent intent = new Intent();
							intent.putExtra("jid", jidStr);
							intent.putExtra("signer", signerStr);
							intent.putExtra("name", nameStr);
							intent.setClass(MaxContactApp.this, ImInfoActivity.class);
							MaxContactApp.this.startActivityForResult(intent,ACTIVITY_RESULT_CONTACT_INFO);
						}
					});
					
					TextView SignerTextView = (TextView) item.findViewById(R.id.MaxImSigner);
					SignerTextView.setText(filterSignerString(c.getMsgState())); //签名
					String[] s = cutOfNet(filterSignerString(c.getMsgState()));
					SignerTextView.setText(s[1]); // 签名
					//最底下状态
					TextView netTextView = (TextView) item.findViewById(R.id.MaxImNet);
					if(c.getStatus() != STATUS_OFFLINE){
						netTextView.setText("[" + s[0] + "]");
					}else{
						netTextView.setText("");
					}

					TextView imItemtextView = (TextView) item.findViewById(R.id.MaxImName);
					// getContactName shows the vCard nickname when the contact has no alias of its
					// own.
					String name = getContactName(c);
					imItemtextView.setText(name + "");
					imItemtextView.setHint(c.getJID() + "");
					imListView.addView(item, LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				groupBar.setOnTouchListener(groupBarOnTouch);
				imLayout.addView(groupView, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				glist.remove(glist.get(0));
			}else{
				// 直接加到已有的item里面
				View view = imLayout.getChildAt(i);
				TextView t = (TextView) view.findViewById(R.id.MaxImGroupText);
				String groupName = t.getText().toString();
				LinearLayout l = (LinearLayout) view.findViewById(R.id.MaxImListView);
				for (int k = 0; k < contactOnGroup.get(groupName).size(); k++) {
					// A row that already exists is rewritten in place, including a fresh
					// info-button listener. Contacts past the existing rows get newly inflated
					// rows. Extra rows are not removed here; deleteListView does that.
					if(k <= l.getChildCount() - 1){
						View v = l.getChildAt(k);
						
						TextView SignerTextView = (TextView) v.findViewById(R.id.MaxImSigner);
						
						Button rightButton = (Button) v.findViewById(R.id.MaxImRightButton);
						rightButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								View view = (View) v.getParent().getParent();
								TextView SignerTextView = (TextView) view.findViewById(R.id.MaxImSigner);
								String signerStr = SignerTextView.getText().toString();
								TextView imItemtextView = (TextView) view.findViewById(R.id.MaxImName);
								String nameStr = imItemtextView.getText().toString();
								TextView nameTextView = (TextView) view.findViewById(R.id.MaxImName);
								ImageView head = (ImageView) view.findViewById(R.id.FriendItemPortrait);
								AnimationDrawable ad = (AnimationDrawable) head.getBackground();
								String jidStr = nameTextView.getHint().toString();
								Intent intent = new Intent();
								intent.putExtra("jid", jidStr);
								intent.putExtra("signer", signerStr);
								intent.putExtra("name", nameStr);
								intent.setClass(MaxContactApp.this, ImInfoActivity.class);
								MaxContactApp.this.startActivityForResult(intent,ACTIVITY_RESULT_CONTACT_INFO);
							}
						});
						Contact c = contactOnGroup.get(groupName).get(k);
						String[] s = cutOfNet(filterSignerString(c.getMsgState()));
						SignerTextView.setText(s[1]); // 签名
						//最底下状态
						TextView netTextView = (TextView) v.findViewById(R.id.MaxImNet);
						if(c.getStatus() != STATUS_OFFLINE){
							netTextView.setText("[" + s[0] + "]");
						}else{
							netTextView.setText("");
						}
						
						TextView imItemtextView = (TextView) v.findViewById(R.id.MaxImName);
						String name = getContactName(c);
						imItemtextView.setText(name + "");
						imItemtextView.setHint(c.getJID() + "");
						ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
						setStatusHeadImage(c, head);
						// Rows of senders with unread messages keep their head animation running.
						// All other rows are stopped and reset to the first frame.
						if(headAnimationMap.containsKey(c.getJID())){
							AnimationDrawable ad = (AnimationDrawable) head.getBackground();
							ad.start();
						}else{
							AnimationDrawable ad = (AnimationDrawable) head.getBackground();
							ad.stop();
							ad.selectDrawable(0);
						}
					}else{
						View item = LayoutInflater.from(MaxContactApp.this).inflate(R.layout.max_im_group_list_item, null);
						ImageView head = (ImageView) item.findViewById(R.id.FriendItemPortrait);
						Contact c = contactOnGroup.get(groupName).get(k);
						setStatusHeadImage(c, head);
						item.setOnTouchListener(imItemOnClick);
						item.setOnLongClickListener(imItemOnLongClick);
						
						Button rightButton = (Button) item.findViewById(R.id.MaxImRightButton);
						rightButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								View view = (View) v.getParent().getParent();
								TextView SignerTextView = (TextView) view.findViewById(R.id.MaxImSigner);
								String signerStr = SignerTextView.getText().toString();
								TextView imItemtextView = (TextView) view.findViewById(R.id.MaxImName);
								String nameStr = imItemtextView.getText().toString();
								TextView nameTextView = (TextView) view.findViewById(R.id.MaxImName);
								ImageView head = (ImageView) view.findViewById(R.id.FriendItemPortrait);
								AnimationDrawable ad = (AnimationDrawable) head.getBackground();
								String jidStr = nameTextView.getHint().toString();
								Intent intent = new Intent();
								intent.putExtra("jid", jidStr);
								intent.putExtra("signer", signerStr);
								intent.putExtra("name", nameStr);
								intent.setClass(MaxContactApp.this, ImInfoActivity.class);
								MaxContactApp.this.startActivityForResult(intent,ACTIVITY_RESULT_CONTACT_INFO);
							}
						});
						
						TextView SignerTextView = (TextView) item.findViewById(R.id.MaxImSigner);
						String[] s = cutOfNet(filterSignerString(c.getMsgState()));
						SignerTextView.setText(s[1]); // 签名
						//最底下状态
						TextView netTextView = (TextView) item.findViewById(R.id.MaxImNet);
						if(c.getStatus() != STATUS_OFFLINE){
							netTextView.setText("[" + s[0] + "]");
						}else{
							netTextView.setText("");
						}
						
						TextView imItemtextView = (TextView) item.findViewById(R.id.MaxImName);
						String name = getContactName(c);
						imItemtextView.setText(name + "");
						imItemtextView.setHint(c.getJID() + "");
						l.addView(item, LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
					}
				}
				glist.remove(groupName);
			}
		}
	}
	
	/***
	 * 删除好友
	 * @param contactOnGroup
	 */
	private void deleteListView(Map<String,List<Contact>> contactOnGroup){
		// For each group view on screen, a group missing from the map loses its whole view.
		// Otherwise the first rows are rewritten from the sorted contacts and rows beyond the
		// contact count are removed. For example, a group showing three rows with two contacts
		// left gets rows 0 and 1 rewritten and row 2 removed.
		for (int i = 0; i < imLayout.getChildCount(); i++) {
			View view = imLayout.getChildAt(i);
			TextView t = (TextView) view.findViewById(R.id.MaxImGroupText);
			String groupName = t.getText().toString();
			LinearLayout l = (LinearLayout) view.findViewById(R.id.MaxImListView);
			if(contactOnGroup.get(groupName) != null){
				for (int k = 0; k < l.getChildCount(); k++) {
					if(k <= contactOnGroup.get(groupName).size() - 1){
						View v = l.getChildAt(k);
						
						TextView SignerTextView = (TextView) v.findViewById(R.id.MaxImSigner);
						Contact c = contactOnGroup.get(groupName).get(k);
						String signer = filterSignerString(c.getMsgState());
						String[] s = cutOfNet(signer);
						SignerTextView.setText(s[1]); // 签名
						//最底下状态
						TextView netTextView = (TextView) v.findViewById(R.id.MaxImNet);
						if(c.getStatus() != STATUS_OFFLINE){
							netTextView.setText("[" + s[0] + "]");
						}else{
							netTextView.setText("");
						}
						
						TextView imItemtextView = (TextView) v.findViewById(R.id.MaxImName);
						String name = getContactName(c);
						imItemtextView.setText(name + "");
						imItemtextView.setHint(c.getJID() + "");
						ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
						setStatusHeadImage(c, head);
						if(headAnimationMap.containsKey(c.getJID())){
							AnimationDrawable ad = (AnimationDrawable) head.getBackground();
							ad.start();
						}else{
							AnimationDrawable ad = (AnimationDrawable) head.getBackground();
							ad.stop();
							ad.selectDrawable(0);
						}
					}else{
						// The next row moves into k, so k is looked at again.
						l.removeViewAt(k--);
					}
				}
			}else{
				imLayout.removeView(view);
				// The following group view moves into position i, so i is stepped back to visit
				// it.
				i--;
			}
			
		}
	}
	
	/**
	 * Redraws only the groups the contact belongs to plus the default group. Every row k in those
	 * groups is rewritten from the sorted list at k, since a status change can reorder the group.
	 * The row count must therefore equal the group's contact count.
	 */
	private void updateListView(Contact c,Map<String, List<Contact>> contactOnGroup){
		List<String> gNameList = c.getGroups();
		gNameList.add("我的好友");
		for (int i = 0; i < imLayout.getChildCount(); i++) {
			View view = imLayout.getChildAt(i);
			TextView t = (TextView) view.findViewById(R.id.MaxImGroupText);
			String groupName = t.getText().toString();
			if(gNameList.contains(groupName)){
				// 更新此组下的对像的状态
				LinearLayout l = (LinearLayout) view.findViewById(R.id.MaxImListView);
				for (int k = 0; k < l.getChildCount(); k++) {
					View v = l.getChildAt(k);
					TextView SignerTextView = (TextView) v.findViewById(R.id.MaxImSigner);
					Contact contact = contactOnGroup.get(groupName).get(k);
					String signer = filterSignerString(contact.getMsgState());
					String[] s = cutOfNet(signer);
					SignerTextView.setText(s[1]); // 签名
					//最底下状态
					TextView netTextView = (TextView) v.findViewById(R.id.MaxImNet);
					if(contact.getStatus() != STATUS_OFFLINE){
						netTextView.setText("[" + s[0] + "]");
					}else{
						netTextView.setText("");
					}
					
					TextView imItemtextView = (TextView) v.findViewById(R.id.MaxImName);
					String name = getContactName(contact);
					imItemtextView.setText(name + "");
					imItemtextView.setHint(contact.getJID() + "");
					ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
					setStatusHeadImage(contactOnGroup.get(groupName).get(k), head);
					if(headAnimationMap.containsKey(contact.getJID())){
						AnimationDrawable ad = (AnimationDrawable) head.getBackground();
						ad.start();
					}else{
						AnimationDrawable ad = (AnimationDrawable) head.getBackground();
						ad.stop();
						ad.selectDrawable(0);
					}
				}
			}
		}
	}

	/**
	 * 显示对方头像动画
	 * @param c
	 */
	private void setHeadAnimation(Contact c){
		// Finds the contact's row in its groups and the default group, redraws its head for the
		// current status, and restarts its animation. It records the JID as unread, then recounts
		// the unread rows of every group on screen.
		if(c != null){
			List<String> gNameList = c.getGroups();
			gNameList.add("我的好友");
			for (int i = 0; i < imLayout.getChildCount(); i++) {
				View view = imLayout.getChildAt(i);
				TextView t = (TextView) view.findViewById(R.id.MaxImGroupText);
				String groupName = t.getText().toString();
				if(gNameList.contains(groupName)){
					// 更新此组下的对像的状态
					LinearLayout l = (LinearLayout) view.findViewById(R.id.MaxImListView);
					for (int k = 0; k < l.getChildCount(); k++) {
						View v = l.getChildAt(k);
						TextView nameTextView = (TextView) v.findViewById(R.id.MaxImName);
						String jid = nameTextView.getHint().toString();
						if(jid.equals(c.getJID())){
							ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
							setStatusHeadImage(c, head);
							AnimationDrawable ad = (AnimationDrawable) head.getBackground();
							if(ad.isRunning()){
								ad.stop();
							}
							ad.start();
							headAnimationMap.put(c.getJID(), c.getJID());
						}
					}
				}
			}
			// 统计每组中有新消息的好友数
			for (int i = 0; i < imLayout.getChildCount(); i++) {
				View view = imLayout.getChildAt(i);
				LinearLayout l = (LinearLayout) view.findViewById(R.id.MaxImListView);
				TextView infoText = (TextView) view.findViewById(R.id.MaxImFriendNotification);
				ImageView infoImage = (ImageView) view.findViewById(R.id.MaxImFriendNotificationImageView);
				int friendFromMsgNum = 0;
				for (int k = 0; k < l.getChildCount(); k++) {
					View v = l.getChildAt(k);
										TextView nameTextView = (TextView) v.findViewById(R.id.MaxImName);
					String jid = nameTextView.getHint().toString();
					if(headAnimationMap.containsKey(jid)){
						friendFromMsgNum ++;
					}
				}
				// A group with no unread rows shows no count and a transparent icon. For example,
				// a group with two unread rows out of five shows "(2)" and the message icon.
				if(friendFromMsgNum == 0){
					infoText.setText("");
					infoImage.setBackgroundResource(android.R.color.transparent);
				}else{
					infoText.setText("(" + friendFromMsgNum  + ")");
					infoImage.setBackgroundResource(R.drawable.stat_notify_sms);
				}
			}
		}
	}
	
	/**
	 * 重新设置头像动画
	 */
	private void resetHeadAnimation(HashMap<String,String> headAnimationMap){
		// Unlike setHeadAnimation, this redraws the head of every row from the roster. Rows in the
		// map are animated and all others reset to frame 0, and each group's unread count is
		// recomputed the same way.
		for (int i = 0; i < imLayout.getChildCount(); i++) {
			View view = imLayout.getChildAt(i);
			TextView t = (TextView) view.findViewById(R.id.MaxImGroupText);
			String groupName = t.getText().toString();
				// 更新此组下的对像的状态
				LinearLayout l = (LinearLayout) view.findViewById(R.id.MaxImListView);
				TextView infoText = (TextView) view.findViewById(R.id.MaxImFriendNotification);
				ImageView infoImage = (ImageView) view.findViewById(R.id.MaxImFriendNotificationImageView);
				int friendFromMsgNum = 0;
				for (int k = 0; k < l.getChildCount(); k++) {
					View v = l.getChildAt(k);
					TextView nameTextView = (TextView) v.findViewById(R.id.MaxImName);
					// 显示头像动画
					String jid = nameTextView.getHint().toString();
					if(headAnimationMap.containsKey(jid)){
						ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
						Contact c = null;
						try {
							// A failed lookup leaves c null, and setStatusHeadImage then draws the
							// default offline head.
							c = mRoster.getContact(jid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						setStatusHeadImage(c, head);
						AnimationDrawable ad = (AnimationDrawable) head.getBackground();
						if(ad.isRunning()){
							ad.stop();
						}
						ad.start();
						friendFromMsgNum ++;
					}else{
						ImageView head = (ImageView) v.findViewById(R.id.FriendItemPortrait);
						Contact c = null;
						try {
							c = mRoster.getContact(jid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						setStatusHeadImage(c, head);
						AnimationDrawable ad = (AnimationDrawable) head.getBackground();
						ad.stop();
						ad.selectDrawable(0);
					}
				}
				if(friendFromMsgNum == 0){
					infoText.setText("");
					infoImage.setBackgroundResource(android.R.color.transparent);
				}else{
					infoText.setText("(" + friendFromMsgNum  + ")");
					infoImage.setBackgroundResource(R.drawable.stat_notify_sms);
				}
		}
	}
	
	
	/**
	 * onServiceConnected executes the login task only if it has not started. onServiceDisconnected
	 * puts a new task in its place, which the reconnection to the restarted service executes.
	 */
	private class IMServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in the AIDL proxy through which all service calls from
			// this screen go.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			// Only a task that has not yet started is executed, since executing a used AsyncTask
			// throws.
			if(mXmppFacade != null && loginTask.getStatus() == AsyncTask.Status.PENDING){
				loginTask = loginTask.execute(mXmppFacade);
			}
		}
		
		public void onServiceDisconnected(ComponentName name) {
			// A new task is installed so that the next onServiceConnected after the service
			// restarts has one to execute.
			mXmppFacade = null;
			loginTask = new LoginTask();
		}

		public void assignContactToGroups(List<Contact> contacts, List<String> groupNames) {
			// Places each contact in every group it names, so a contact in groups A and B appears
			// in both. Contacts with no group go to the fixed default group, which is written
			// last. Every named group gets a list, even when it ends up empty.
			mListContact = contacts;
			mContactOnGroup.clear();
			final List<Contact> all = new LinkedList<Contact>();
			final List<Contact> noGroups = new LinkedList<Contact>();
			for (String group : groupNames) {
				mContactOnGroup.put(group, new LinkedList<Contact>());
			}
			for (Contact c : contacts) {
				all.add(c);
				final List<String> groups = c.getGroups();
				if (groups.isEmpty()) {
					noGroups.add(c); // 没有属于任何组的联系人
				} else {
					for (String currentGroup : groups) {
						List<Contact> contactsByGroups = mContactOnGroup.get(currentGroup);
						contactsByGroups.add(c);
					}
				}
			}
			mContactOnGroup.put("我的好友", noGroups);
		}
		public void makeSortedList(Map<String, List<Contact>> map) {
			Iterator<Entry<String, List<Contact>>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, List<Contact>> entry = iter.next();
				List<Contact> l = entry.getValue();
				// setValue through the entry iterator replaces each list with a sorted one without
				// structurally changing the map, so iterating stays valid.
				entry.setValue(new SortedList<Contact>(l, mComparator));
			}
		}
	}
	private class IMRosterListener extends IIMRosterListener.Stub {
		/**
		 * Roster callbacks run on a binder thread. They only post message codes, and all view work
		 * happens in the UI handler.
		 */
		public void onEntriesAdded(List<String> addresses) throws RemoteException {
			System.out.println("--->onEntriedsAdded");
			// Posts through the static instance, so the message reaches the most recently created
			// screen.
			MaxContactApp.maxContactApp.getHandler().sendEmptyMessage(Add_CONTACT_LIST);
		}

		public void onEntriesUpdated(List<String> addresses) throws RemoteException {
			System.out.println("--->onEntriesUpdated");
		}

		public void onEntriesDeleted(List<String> addresses) throws RemoteException {
			System.out.println("--->onEntriesDeleted");
			MaxContactApp.maxContactApp.getHandler().sendEmptyMessage(DELETE_CONTACT_LIST);
		}

		public void onPresenceChanged(PresenceAdapter presence) throws RemoteException {
			// The presence is stored before the message is posted, so the handler can read it when
			// it runs.
			presenceAdapter = presence;
			System.out.println("--->onPresenceChanged" + presence.getStatus());
			handler.sendEmptyMessage(UPDATE_CONTACT_STATUS);
		}
	}
	
	class LoginTask extends LoginAsyncTask {
		@Override
		protected void onPostExecute(Boolean result) {
			if(result != null){
				result.booleanValue();
			}
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress 1 means credentials are being checked. Progress 2 means login succeeded.
			// Progress updates run on the UI thread, so views are changed directly here.
			if(values[0] == 1){
				imLoginTextView.setText("验证用户名和密码");
			}else if(values[0] == 2){
				maxImScrollView.setVisibility(View.VISIBLE);
				imLoginTimeOutLinearLayout.setVisibility(View.GONE);
				imLoginTextView.setText("登录成功");
				
				try {
					Presence presencePacket = new Presence(Presence.Type.available);
					// Announces this user as available before anything else reads the roster.
					mXmppFacade.sendPresencePacket(new PresenceAdapter(presencePacket));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				HBMainScreen.settingTiltbarHeadView(STATUS_ONLINE,HBMainScreen.sex);
				// The facade and status 0 are published in HBMainScreen.mInfoMap for the other
				// screens to read.
				HBMainScreen.mInfoMap.put("xmpp", mXmppFacade);
				if(personalInfoActivity != null){
					personalInfoActivity.setStatus(0);
					HBMainScreen.mInfoMap.put("status", 0);
				}else{
					HBMainScreen.mInfoMap.put("status", 0);
				}
				
				try {
					mRoster = mXmppFacade.getRoster();
					if(mRoster != null){
						List<String> tmpGroupList = mRoster.getGroupsNames();
						Collections.sort(tmpGroupList);
						mListGroup.clear();
						mListGroup.add("我的好友");
						mListGroup.addAll(tmpGroupList);
						((IMServiceConnection) serviceConnection).assignContactToGroups(mRoster.getContactList(),tmpGroupList);
						((IMServiceConnection) serviceConnection).makeSortedList(mContactOnGroup);
						initImListView(mListGroup, mContactOnGroup);
						mRoster.addRosterListener(mIMRosterListener);
						
						mChatManager = mXmppFacade.getChatManager();
						mChatManager.addChatCreationListener(mChatManagerListener);
						// The list slides in a second after it is built, replacing the loading
						// indicator.
						handler.sendEmptyMessageDelayed(SHOW_IM_LIST_VIEW,1000);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	private class ChatManagerListener extends IChatManagerListener.Stub {
		/**
		 * Each new chat becomes mChat. The message listener of imChatManager is removed first, the
		 * chat is marked open, and this screen's listener is attached so its messages reach
		 * OnMessageListener.
		 */
		public void chatCreated(IChat chat, boolean locally) throws RemoteException {
			System.out.println("---->chatCreated<----");
			if(imChatManager != null){
				imChatManager.removeMsgListener();
			}
			mChat = chat;
			mChat.setOpen(true);
			mChat.addMessageListener(mMessageListener);
		}

	}
	
	private class OnMessageListener extends IMessageListener.Stub {
		/**
		 * Runs on a binder thread. The body is JSON whose msgTxt field is the text. If parsing
		 * fails, heMsg stays null and is stored and shown as null text.
		 */
		public void processMessage(IChat chat, com.elneren.project.im.service.Message msg) throws RemoteException {
			System.out.println("-->processMessage==>" + msg.getFrom() + " || " + msg.getBody().toString());
			
			mediaPlayer.start();
			
			
			String body = msg.getBody().toString();
			String heMsg = null;
			try {
				heMsg = new JSONObject(body).get("msgTxt").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MaxChatBeam cb = new MaxChatBeam();
			String newTime = MaxContactUtil.getDate();
			cb.setChatTime(newTime);
			cb.setChatText(heMsg);
			cb.setIsMyChat(0);
			String newJid = chat.getParticipant().getJID();
			// The first message from a JID creates its list. Later messages are appended to the
			// existing one.
			if(chatMap.get(newJid) == null){
				ArrayList<MaxChatBeam> list = new ArrayList<MaxChatBeam>();
				
				list.add(cb);
				chatMap.put(newJid, list);
			}else{
				ArrayList<MaxChatBeam> oldList = chatMap.get(newJid);
				oldList.add(cb);
				chatMap.put(newJid, oldList);
			}
			
			//顶部头像动画
			animationjid = newJid;
			System.out.println("~~~~~~~~~~app 1111~~~~~~~~~~~");
			if(maxImChatActivity != null){
				String oldJid = maxImChatActivity.getjId();
				// 新消息的jid和当前聊天窗口的jid相同时,直接显示在聊天窗口中
				if(newJid != null && oldJid != null && newJid.equals(oldJid)){
					System.out.println("~~~~~~~~~~app 2222~~~~~~~~~~~");
					maxImChatActivity.setTempChat(heMsg);
					maxImChatActivity.setTempTime(newTime);
					maxImChatActivity.getHandler().sendEmptyMessage(MaxImChatActivity.FROM_HE_CHAT);
				}else{
					System.out.println("~~~~~~~~~~app 3333~~~~~~~~~~~");
					notifyNewChat(chat,heMsg);
					handler.sendEmptyMessage(SHOW_HEAD_ANIMATION);
				}
			}else{
				System.out.println("~~~~~~~~~~app 4444~~~~~~~~~~~");
				notifyNewChat(chat,heMsg);
				handler.sendEmptyMessage(SHOW_HEAD_ANIMATION);
			}
		}

		public void stateChanged(IChat chat) throws RemoteException {
			System.out.println("-->stateChanged");
		}
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ImInfoActivity may return CALL_PHONE and CALL_NAME. When a phone number is present, the
		// main screen switches to the dial panel with it.
		if(requestCode == ACTIVITY_RESULT_CONTACT_INFO && data != null){
			String peerPhone = data.getStringExtra("CALL_PHONE");
			String name = data.getStringExtra("CALL_NAME");
			if(peerPhone != null){
				HBMainScreen.bottom.gotoDialPanel(peerPhone, name);
			}
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	DialogInterface.OnClickListener alertDialogOnClick = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			// which is the index in the long-press choices: 0 opens the alias editor and 1 opens
			// the delete dialog. Both act on the roster and mSelectedContact, and the delete
			// dialog also gets the handler.
			switch (which) {
			case 0:
				Dialog alias = new MaxImAlias(MaxContactApp.this,mRoster, mSelectedContact).create(); //设置备注名
				alias.show();
				break;
			case 1:
				Dialog delete = new MaxDeleteContact(MaxContactApp.this, mRoster,mSelectedContact,handler).create();
				delete.show();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	private void notifyNewChat(IChat chat,String msgBody) {
		
		
		try {
			Contact c = mRoster.getContact(chat.getParticipant().getJID());
			// The ticker shows the roster name when the participant is a contact, otherwise the
			// JID's local part.
			CharSequence tickerText = "";
			if(c != null){
				tickerText = c.getName();
			}else{
				tickerText = cutOfIMjid(chat.getParticipant().getJID());
			}
			Notification notification = new Notification(R.drawable.hand_logo, tickerText,
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.setLatestEventInfo(MaxApplication.getInstance(), tickerText, msgBody,makeChatIntent(chat));
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification id is the JID's hash code, so a new message from the same
			// participant replaces its earlier notification while other participants get their
			// own.
			mNotificationManager.notify(chat.getParticipant().getJID().hashCode(), notification);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private PendingIntent makeChatIntent(IChat chat) throws RemoteException {
		Intent chatIntent = new Intent(MaxContactApp.this, MaxImChatActivity.class);
		chatIntent.putExtra("ChatId", chat.getParticipant().getJID());
		try {
			// With the participant URI as data, intents for different participants do not match
			// each other. Under FLAG_UPDATE_CURRENT with the same request code 0, each participant
			// therefore keeps its own PendingIntent and ChatId.
			chatIntent.setData(chat.getParticipant().toUri());
		} catch (RemoteException e) {
			Log.e(MaxContactApp.class.toString(), e.getMessage());
			
		}
		return PendingIntent.getActivity(MaxContactApp.this, 0,
				chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	

private static class ComparatorContactListByStatusAndName<T> implements Comparator<T> {
		
		public ComparatorContactListByStatusAndName() {
		}

		public int compare(T c1, T c2) {
			// Higher status first, with ties broken by name ignoring case. For example, an online
			// bob sorts before an away Alice, and among two online contacts Alice sorts before
			// bob.
			return ((Contact) c1).getStatus() < ((Contact) c2).getStatus() ? 1 : ((Contact) c1).getStatus() > ((Contact) c2).getStatus() ? -1 : ((Contact) c1).getName().compareToIgnoreCase(((Contact) c2).getName());
		}
	}
	
	
	public ArrayList<String> getmListGroup() {
		return mListGroup;
	}
	
	public static String cutOfIMjid(String jid){
		// Returns the part before the first @, so alice@host/res gives alice. A string without @
		// is returned unchanged.
		if(jid.indexOf("@") != -1){
			return jid.substring(0,jid.indexOf("@"));
		}
		return jid;
	}
	
	/**
	 * vCards by JID. getContactName reads the nickname from it and setStatusHeadImage reads the
	 * sex field.
	 */
	private Map<String, VCard> vCardMap = Collections.synchronizedMap(new HashMap<String, VCard>());
	
	/**
	 * Each call starts a new thread, which writes into vCardMap. The UI thread reads vCardMap, so the
	 * map is synchronized.
	 */
	public void startLoadVCardTherad(String id,Contact c,ImageView head,TextView nickNameText){
		// The handler is created here on the calling thread. When called from the UI thread, its
		// callback runs there once the load finishes.
		new LoadVCardTherad(id,new LoadVardHandler  (c,head,nickNameText)).start();
	}
	
	class LoadVCardTherad extends Thread{
		private Handler handler;
		private String jid;
		public LoadVCardTherad(String jid,Handler handler){
			this.jid = jid;
			this.handler = handler;
		}
		@Override
		public void run() {
			try {
				VCard vCard = new VCard();
				// Loads the vCard over the shared connection on this worker thread. On any
				// exception nothing is cached and no callback is posted, so the row keeps its
				// current look.
				vCard.load(connection,jid);
				String sex = vCard.getField("sex");
				vCardMap.put(jid, vCard);
				Message m = new Message();
				// An empty message is enough, because the receiving handler already holds the
				// contact and views to redraw.
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	class LoadVardHandler extends Handler {
		/** 联系人 */
		private Contact contact;
		/** 联系人的头像 */
		private ImageView imageView;
		/** 联系人的昵称 */
		private TextView nickNameText;
		public LoadVardHandler(Contact contact, ImageView imageView,
				TextView nickNameText) {
			this.contact = contact;
			this.imageView = imageView;
			this.nickNameText = nickNameText;
		}
		public void handleMessage(Message msg) {
			// Redraws the head and name now that the vCard may be in vCardMap, so the sex-specific
			// image and nickname can apply.
			if(contact != null && imageView != null){
				setStatusHeadImage(contact, imageView);
			}
			if(nickNameText != null && contact != null){
				String name = getContactName(contact);
    			nickNameText.setText(name);
			}
		}
	};
	
	
	public String getContactName(Contact contact){
		String jName = contact.getName();
		if(vCardMap.get(contact.getJID()) != null){
			String name = vCardMap.get(contact.getJID()).getNickName();
			String jid = contact.getJID();
			// The nickname replaces the roster name only when the roster name equals the JID's
			// local part. For example, for alice@host named alice with nickname Ali, Ali is shown;
			// a roster name of Work Alice is kept.
			if(name != null && cutOfIMjid(jid).equals(jName)){
				jName = name;
			}
		}
		return jName;
	}
	
	
	public void setStatusHeadImage(Contact c,ImageView head){
		// A null contact gets the default offline head. Otherwise a vCard sex of "girl" selects
		// the woman variants, and the status code picks the image. A status not among the four
		// codes leaves the background unchanged. Callers cast the background to AnimationDrawable.
		if(c == null){
			head.setBackgroundResource(R.anim.head_offline_animation);
		}else{
			String sex = null;
			if(vCardMap.get(c.getJID()) != null){
				sex = vCardMap.get(c.getJID()).getField("sex");
			}
			if(sex != null && "girl".equals(sex)){
				switch (c.getStatus()) {
				case STATUS_OFFLINE:
					head.setBackgroundResource(R.anim.head_offline_animation_woman);
					break;
				case STATUS_AWAY:
					head.setBackgroundResource(R.anim.head_away_animation_woman);
					break;
				case STATUS_BUSY:
					head.setBackgroundResource(R.anim.head_busy_animation_woman);
					break;
				case STATUS_ONLINE:
					head.setBackgroundResource(R.anim.head_online_animation_woman);
					break;
				}
			}else{
				switch (c.getStatus()) {
				case STATUS_OFFLINE:
					head.setBackgroundResource(R.anim.head_offline_animation);
					break;
				case STATUS_AWAY:
					head.setBackgroundResource(R.anim.head_away_animation);
					break;
				case STATUS_BUSY:
					head.setBackgroundResource(R.anim.head_busy_animation);
					break;
				case STATUS_ONLINE:
					head.setBackgroundResource(R.anim.head_online_animation);
					break;
				}
			}
		}
		
	}
	
	
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only the add-contact item is handled here. Any other item returns false.
		switch (item.getItemId()) {
		case R.id.contact_list_menu_add_contact:
			startActivity(new Intent(this, MaxAddContact.class));
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	/**
	 * 设置个性签名
	 */
	public void setSignature(int status){
		try {
			VCard vCard = new VCard();
			// Loads this user's own vCard. Its sex field is copied to HBMainScreen.sex, and its
			// signature, or an empty string, is sent with the new status. The network flag is 1 on
			// Wi-Fi and 0 otherwise.
			vCard.load(connection);
			String signature = vCard.getField("signature");
			HBMainScreen.sex = vCard.getField("sex");
			if(signature != null){
				mXmppFacade.changeStatus(status, signature,Net.isWifi()?1:0);
			}else{
				mXmppFacade.changeStatus(status,"",Net.isWifi()?1:0);
			}
		} catch (XMPPException e1) {
			e1.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	public void repeatLogin(Activity activity){
		// The title bar shows offline before the dialog check, so it updates even when a dialog is
		// already open.
		HBMainScreen.settingTiltbarHeadView(STATUS_OFFLINE,HBMainScreen.sex);
		offLineActivity = activity;
		System.out.println("~~~~~~~repeatLogin~~~~~~~" + isShowDailog + "~~~~~~~~~~~~~~~");
		if(isShowDailog){
			return ;
		}
		// The dialog is started from the given activity when there is one, and the activity is
		// kept as offLineActivity for the dialog to find.
		if(activity == null){
			startActivity(new Intent(this, MaxOffLineDialog.class));
		}else{
			startActivity(new Intent(activity, MaxOffLineDialog.class));
		}
		isShowDailog = true;
	}
	
	public void setImInfoActivity(ImInfoActivity imInfoActivity) {
		this.imInfoActivity = imInfoActivity;
	}
	/** 当前正在显示的弹出框所在的activity */
	private Activity offLineActivity;

	public Activity getOffLineActivity() {
		return offLineActivity;
	}
	
	public List<Contact> getmListContact() {
		return mListContact;
	}
	private String filterSignerString(String s){
		// Four fixed presence phrases count as no signature, so they are shown as an empty line
		// instead of as text the user wrote.
		if("我有空".equals(s) || "离开".equals(s) || "请勿打扰".equals(s) || "连接已断开".equals(s)){
			return "";
		}
		return s;
	}
	
	
	/**
	 * 切割[net:*]
	 * @param str
	 * @return
	 */
	public static String[] cutOfNet(String str){
		// Returns the network label in s[0] and the signature without its marker in s[1]. For
		// example, hi[net:gprs] gives the GPRS label and hi. Text without a marker gets the WIFI
		// label and is kept as is. str must not be null.
		String[] s = new String[2];
		if(str.contains("[net:gprs]")){
			s[0] = "GPRS-在线";
			s[1] = str.replace("[net:gprs]", "");
		}else if(str.contains("[net:wifi]")){
			s[0] = "WIFI-在线";
			s[1] = str.replace("[net:wifi]", "");
		}else {
			s[0] = "WIFI-在线";
			s[1] = str;
		}
		
		return s;
	}
}
