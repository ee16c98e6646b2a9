/*
 * Shows a chat window for one or more IM friends: a strip of head images across the top, with one
 * chat panel per friend under it, and only the selected panel visible. The open friends come from
 * the static MaxContactApp.chatingFriendList, read newest-first, so strip index k maps to list
 * index size-1-k. Message history is shared through the app's chatMap, keyed by full jid. Sending
 * goes through the IChatManager/IChat services, and incoming text is shown by calling setTempChat
 * and setTempTime, then posting FROM_HE_CHAT to getHandler(). Scrolling to the newest line goes
 * through the same handler as SET_SCROLL_BAR.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.db.MaxChatBeam;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.Message;
import com.elneren.project.im.service.aidl.IChat;
import com.elneren.project.im.service.aidl.IChatManager;
import com.elneren.project.im.service.aidl.IRoster;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class MaxImChatActivity extends Activity {
	private Button postButton; // 发送按钮
	private IChat mChat; // 聊天接口
	private IChatManager mChatManager; // 发送时创建新的会话窗口接口
	private IRoster mRoster;
	private TextView titleTextView; // 标题
	private TextView nameTextView; // 名字
	private EditText chatText; // 信息文本框
	private LinearLayout headGroupLinearLayout;
	private LinearLayout chatTextGroupLayout;
	private MaxContactApp maxContactApp; // 全局变量接口
	private Button chatFrameCloseButton; // 聊天窗口中的关闭按钮
	private String tempChat;
	private String tempTime;
	/**
	 * Strip index of the visible friend, not its index in chatingFriendList; it also indexes
	 * chatView, chatTextAllLayout and textScrollView.
	 */
	private int selectItem;// 选择列表项
	private String jId; // 被聊天人的jid
	/**
	 * These arrays run in parallel, indexed by strip position, and are rebuilt with the list's
	 * size each time initTitleBarHeadImage runs.
	 */
	private LinearLayout[] chatTextAllLayout; // 全部聊天记录布局
	private ScrollView[] textScrollView; // 全部聊天记录所在的文本滚动界面布局
	private HashMap<String, ArrayList<MaxChatBeam>> chatMap; // 储存聊天记录的map
	private View[] chatView;
	private View[] chatTextView;
	
	/**
	 * Jids whose head image should still animate; a jid is removed once its chat is opened or
	 * selected.
	 */
	private HashMap<String, String> headAnimationMap;
	
	/**
	 * Message what-codes handled by handler: scroll the visible panel to its end, or append the
	 * pending incoming text.
	 */
	public static final int SET_SCROLL_BAR = 11;
	public static final int FROM_HE_CHAT = 22;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 固定为竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.max_im_chat);
		maxContactApp = MaxContactApp.maxContactApp;

		// 在全局变量中保存该会话窗口
		 if (maxContactApp.getMaxImChatActivity() != null) {
			 maxContactApp.getMaxImChatActivity().finish();
		 }
		 maxContactApp.setMaxImChatActivity(this);
		// 拿到被聊天人的ChatId; an id without the server address gets it here, so the chat list,
		// the history and the notifications all use the full jid.
		Intent it = getIntent();
		jId = it.getStringExtra("ChatId");
		if (jId.indexOf(HBSystemInfo.GetImAddress()) == -1) {
			jId = jId + HBSystemInfo.GetImAddress();
		}
		findByID();

		// 设置监听器
		setListener();

		System.out.println("...onCreate...");

		mChatManager = maxContactApp.getmChatManager();
		mChat = maxContactApp.getmChat();
		mRoster = maxContactApp.getmRoster();
		headAnimationMap = maxContactApp.getHeadAnimationMap();
		// This friend's chat is now open, so its head animation entry is dropped and the map is
		// written back.
		headAnimationMap.remove(jId);
		maxContactApp.setHeadAnimationMap(headAnimationMap);

		try {
			// Remove-then-add moves jId to the end of the list without duplicating it, and the end
			// is strip index 0, hence initTitleBarHeadImage(0).
			MaxContactApp.chatingFriendList.remove(jId);
			MaxContactApp.chatingFriendList.add(jId);
			initTitleBarHeadImage(0);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			finish();
			maxContactApp.repeatLogin(MaxImChatActivity.this);
			e.printStackTrace();
		}

		// 取消当前聊天窗口相对应的通知栏通知
		cancelNotification(jId.hashCode());

	}

	/**
	 * Notifications for a chat are cancelled by the jid's hash code, so the same jid must be used
	 * when they are posted.
	 */
	private void cancelNotification(int notificationID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationID);
	}

	/** 初始化聊天列表所有头像的按钮 */
	private void initTitleBarHeadImage(int index) throws RemoteException {

		// 每次加载之前，先把HeadImage所在的布局控件中所有元素删除
		headGroupLinearLayout.removeAllViews();
		chatTextGroupLayout.removeAllViews();
		chatTextAllLayout = new LinearLayout[MaxContactApp.chatingFriendList
				.size()];
		textScrollView = new ScrollView[MaxContactApp.chatingFriendList.size()];
		chatView = new View[MaxContactApp.chatingFriendList.size()];
		// 得到头部的好友昵称
		String from = null;
		if(mRoster.getContact(this.jId)!=null){
			
			from = maxContactApp.getContactName(mRoster.getContact(this.jId));
		}else{
			from = MaxContactApp.cutOfIMjid(jId);
		}
		nameTextView.setText("和" + from + "聊天中");

		// 设置图片框
		// 1 需要从后向前看，因为chatingFriendList是从头向下看的，而我们需要的是从尾向头

		int k = 0;
		// Worked example: list [a, b, c] gives strip order c (k=0), b (k=1), a (k=2).
		for (int i = MaxContactApp.chatingFriendList.size() - 1; i >= 0; i--) {

			View view = LayoutInflater.from(MaxImChatActivity.this).inflate(
					R.layout.im_chat_head_item, null);
			view.setTag(k);

			Contact mContact = mRoster.getContact(StringUtils
					.parseBareAddress(MaxContactApp.chatingFriendList.get(i)));

			ImageView imageView = (ImageView) view
					.findViewById(R.id.ImChatHeadImageView);
			maxContactApp.startLoadVCardTherad(this.jId, mContact, imageView, null);
			maxContactApp.setStatusHeadImage(mContact, imageView);

			view.setOnClickListener(headOnClick);

			if (k == index) {
				view.findViewById(R.id.IMChatHeadItemLayout)
						.setBackgroundResource(R.drawable.im_chat_head_bg);
				// selectItem must be set before initChatInfo, which fills
				// chatTextAllLayout[selectItem].
				selectItem = k;

				// 初始化聊天窗口 ， 刚开始初始化的只是所选中的聊天布局
				chatView[k] = LayoutInflater
						.from(MaxImChatActivity.this)
						.inflate(R.layout.im_chat_text_view, null);
				chatTextAllLayout[k] = (LinearLayout) chatView[k]
						.findViewById(R.id.chatTextAllLayout);
				textScrollView[k] = (ScrollView) chatView[k]
						.findViewById(R.id.chatAllScrollView);

				// 加载已有的聊天记录
				chatMap = maxContactApp.getChatMap();
				initChatInfo(chatMap.get(this.jId));

				chatView[k].setVisibility(View.VISIBLE);
				
				// The two -1 arguments are MATCH_PARENT width and height.
				chatTextGroupLayout.addView(chatView[k], -1, -1);
			} else {
				
				// 在聊天布局没有被初始化之前，都是空的，在后期所需要的时候 在对布局 进行填充
				chatView[k] = LayoutInflater
						.from(MaxImChatActivity.this)
						.inflate(R.layout.im_chat_text_view, null);
				chatTextAllLayout[k] = (LinearLayout) chatView[k]
						.findViewById(R.id.chatTextAllLayout);
				textScrollView[k] = (ScrollView) chatView[k]
						.findViewById(R.id.chatAllScrollView);
				
				chatView[k].setVisibility(View.GONE);
				
				chatTextGroupLayout.addView(chatView[k], -1, -1);
			}
			headGroupLinearLayout.addView(view);
			k++;
		}

	}
	
	/**
	 * Refreshes only the status images, walking the list in the same reverse order, so child k
	 * must still be the head for list index size-1-k. The strip must already have been built from
	 * the current list.
	 */
	public void updateHeadImageView() throws RemoteException{
		int k = 0;
		for (int i = MaxContactApp.chatingFriendList.size() - 1; i >= 0; i--) {
			Contact mContact = mRoster.getContact(StringUtils
					.parseBareAddress(MaxContactApp.chatingFriendList.get(i)));
			
			ImageView imageView = (ImageView) headGroupLinearLayout.getChildAt(k).findViewById(R.id.ImChatHeadImageView);
			maxContactApp.setStatusHeadImage(mContact, imageView);
			k++;
		}
	}

	/** 初始化当前会话窗口的所有聊天内容 */
	private void initChatInfo(ArrayList<MaxChatBeam> chatBeans) {

		// 刷新聊天记录前，需要删除所有的子布局
		if (chatTextAllLayout[selectItem].getChildCount() != 0) {
			chatTextAllLayout[selectItem].removeAllViews();
		}

		if (chatBeans != null) {
			for (MaxChatBeam chatBeam : chatBeans) {
				if (chatBeam.getIsMyChat() == 1) {
					setInfoPanel(chatTextAllLayout[selectItem],
							MaxImChatActivity.this, chatBeam.getChatText()
									+ "", chatBeam.getChatTime());
				} else {
					setHeInfoPanel(chatTextAllLayout[selectItem],
							MaxImChatActivity.this, chatBeam.getChatText()
									+ "", chatBeam.getChatTime());
				}
			}
		}
		
		// The delay gives the new rows time to be laid out; otherwise the measured heights used by
		// the scroll would be stale.
		handler.sendEmptyMessageDelayed(SET_SCROLL_BAR, 500);

	}

	private void findByID() {

		postButton = (Button) findViewById(R.id.chatPost);
		chatText = (EditText) findViewById(R.id.chatEditText);
		titleTextView = (TextView) findViewById(R.id.IMChatTitleBar);
		nameTextView = (TextView) findViewById(R.id.IMChatName);
		headGroupLinearLayout = (LinearLayout) findViewById(R.id.ImChatFriendGroup);
		chatTextGroupLayout = (LinearLayout) findViewById(R.id.IMChatCentreLayout);
		chatFrameCloseButton = (Button) findViewById(R.id.ImChatFrameClose);

	}

	private void setListener() {

		postButton.setOnClickListener(postOnClick);
		chatFrameCloseButton.setOnClickListener(closeClick);

	}

	/** 实现向聊天界面中添加好友所发消息的布局,设置好友的聊天面板 */
	public void setHeInfoPanel(LinearLayout layout, Context context,
			String text, String date) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.max_im_chat_he_view, null);
		TextView textView = (TextView) view
				.findViewById(R.id.MaxIMChatHeTextTextView);
		textView.setText(text);

		TextView dateView = (TextView) view
				.findViewById(R.id.MaxIMChatHeDateTextView);
		dateView.setText(date + "");

		layout.addView(view, -1, -2);

	}

	/** 实现向聊天界面中添加发出消息的布局 */
	protected void setInfoPanel(LinearLayout layout, Context context,
			String text, String date) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.max_im_chat_my_view, null);
		TextView textView = (TextView) view
				.findViewById(R.id.MaxIMChatMyTextTextView);
		textView.setText(text);

		TextView dateView = (TextView) view
				.findViewById(R.id.MaxIMChatMyDateTextView);
		dateView.setText(date + "");

		layout.addView(view, -1, -2);

	}

	protected void onStart() {
		super.onStart();
		System.out.println("...onStart...");
	}

	protected void onResume() {
		super.onResume();
		System.out.println("...onResume...");
	}

	protected void onRestart() {
		super.onRestart();
		System.out.println("...onRestart...");
	}

	protected void onPause() {
		super.onPause();
		System.out.println("...onPause...");

	}

	protected void onStop() {
		super.onStop();
		System.out.println("...onStop...");
	}

	protected void onDestroy() {
		super.onDestroy();
		System.out.println("...onDestroy...");
		// Clears the app reference only if it still points here, so a newer window that finished
		// this one stays registered.
		if (maxContactApp.getMaxImChatActivity() == this) {
			maxContactApp.setMaxImChatActivity(null);
		}
		finish();
	}

	/** 监听头像按钮点击事件 */
	private View.OnClickListener headOnClick = new View.OnClickListener() {
		// Clicking a head clears every highlight and hides every panel, then shows the clicked
		// one. Its tag holds the strip index k set in initTitleBarHeadImage.
		public void onClick(View v) {
			for (int i = 0; i < headGroupLinearLayout.getChildCount(); i++) {
				View view = headGroupLinearLayout.getChildAt(i);
				view.findViewById(R.id.IMChatHeadItemLayout)
						.setBackgroundResource(android.R.color.transparent);

			}
			
			for(int j = 0; j < chatView.length;j++){
				chatView[j].setVisibility(View.GONE);
			}
			// 当被点击的时候在头像下方出现白色背景， 未被点击的背景为透明色
			int i = (Integer) v.getTag();
			v.findViewById(R.id.IMChatHeadItemLayout)
					.setBackgroundResource(R.drawable.im_chat_head_bg);

			selectItem = i;
			chatView[selectItem].setVisibility(View.VISIBLE);

			// Maps strip index back to list index; with [a, b, c], tag 1 gives get(3-1-1) = b.
			jId = MaxContactApp.chatingFriendList
					.get(MaxContactApp.chatingFriendList.size() - 1 - selectItem);

			// 改变聊天窗口的内容
			initChatInfo(chatMap.get(jId));

			String from = jId;

			Contact contact = null;
			try {
				contact = mRoster.getContact(jId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (contact != null) {
				from = maxContactApp.getContactName(contact);
			} else {
				from = MaxContactApp.cutOfIMjid(jId);
			}
			// 当再次回到聊天窗口之后 ，需要取消掉面板中的通知
			cancelNotification(jId.hashCode());

			// 当把头像栏中的人聊天换成我销毁掉这个人头像上面出现的动画
			headAnimationMap.remove(jId);
			maxContactApp.setHeadAnimationMap(headAnimationMap);

			nameTextView.setText("和" + from + "聊天中");

		}

	};

	/** 监听关闭按钮点击事件 */
	private View.OnClickListener closeClick = new View.OnClickListener() {
		// Closes the selected friend's chat and rebuilds the strip around a neighbour, or finishes
		// the window when none are left.
		public void onClick(View v) {
			
			MaxContactApp.chatingFriendList.remove(jId);
			
			// Clamp example: with [a, b, c] and a selected (k=2), removing a leaves [b, c]; 1 < 2
			// sets selectItem to 1, so jId becomes get(2-1-1) = b. Removing the last friend makes
			// selectItem -1, but the empty list then finishes the window.
			if (MaxContactApp.chatingFriendList.size() - 1 < selectItem) {
				selectItem = MaxContactApp.chatingFriendList.size() - 1;
			} else if (selectItem < 0) {
				selectItem = 0;
			}
			System.out.println(selectItem);

			if (MaxContactApp.chatingFriendList.size() != 0) {

				jId = MaxContactApp.chatingFriendList
						.get(MaxContactApp.chatingFriendList.size() - 1
								- selectItem);
				try {
					initTitleBarHeadImage(selectItem);

				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} else {
				finish();
			}

		}

	};

	/** 发送按钮 */
	private View.OnClickListener postOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			String info = chatText.getText().toString();

			// Only an exactly empty field is skipped; text of only spaces is still sent.
			if (!"".equals(info)) {

				try {
					// 添加服务器地址
					String serverAddress = HBSystemInfo.GetImAddress();

					// The server address is appended when jId does not contain it (onCreate has
					// already appended it).
					if (jId.indexOf(serverAddress) == -1) {
						jId = jId+serverAddress;
					}
					// The body is a JSON object with the text under "msgTxt", for example
					// {"msgTxt":"hi"}.
					final Message msgToSend = new Message(jId, 200);

					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("msgTxt", info);
					JSONObject obj = new JSONObject(hashMap);
					msgToSend.setBody("" + obj);

					Contact newContact;
					// A friend missing from the roster still gets a chat through a Contact built
					// from the jid alone.
					if (mRoster.getContact(jId) == null) {
						newContact = new Contact(jId);
					} else {
						newContact = mRoster.getContact(jId);
					}

					// A chat is created on every send, with the app's shared message listener, and
					// replaces mChat.
					mChat = mChatManager.createChat(newContact,
							maxContactApp.getmMessageListener());
					mChat.sendMessage(msgToSend);
					System.out.println("Therad main===>"
							+ Thread.interrupted());

					// 创建新的聊天数据Bean
					MaxChatBeam cb = new MaxChatBeam();
					cb.setChatTime(MaxContactUtil.getDate());
					cb.setChatText(info);
					cb.setIsMyChat(1);

					// 发送时，往布局中添加消息记录
					if (chatMap.get(jId) == null) {
						ArrayList<MaxChatBeam> chatBeans = new ArrayList<MaxChatBeam>();
						chatBeans.add(cb);
						chatMap.put(jId, chatBeans);
					} else {
						ArrayList<MaxChatBeam> chatBeans = chatMap.get(jId);
						chatBeans.add(cb);
						chatMap.put(jId, chatBeans);
					}

					// 发送时，往布局中添加消息聊天记录
					setInfoPanel(chatTextAllLayout[selectItem],
							MaxImChatActivity.this, info, MaxContactUtil.getDate());
					// 放置聊天的消息后，文本框内容要置空
					chatText.setText("");

					// 当把聊天的内容放到布局中后，把所选择的聊天记录界面滚到最下面这样就可以比较清楚的查看你所聊天的内容。
					handler.sendEmptyMessage(SET_SCROLL_BAR);

				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					maxContactApp.repeatLogin(MaxImChatActivity.this);
					e.printStackTrace();
				}

			}
		}

	};

	public String getjId() {
		return jId;
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the UI thread and may
	 * touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_SCROLL_BAR:
				try {
					// Scrolls so the panel's bottom meets the viewport's bottom; if the content is
					// shorter, the offset is negative. A selectItem outside the arrays is caught
					// and only logged.
					textScrollView[selectItem].scrollTo(
							0,
							chatTextAllLayout[selectItem].getMeasuredHeight()
									- textScrollView[selectItem]
											.getMeasuredHeight());
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				break;
			case FROM_HE_CHAT:
				// The text is appended to whichever panel is visible, so callers should only post
				// this for the jid from getjId().
				setHeInfoPanel(chatTextAllLayout[selectItem],
						MaxImChatActivity.this, tempChat + "", tempTime);
				handler.sendEmptyMessage(SET_SCROLL_BAR);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	public Handler getHandler() {
		return handler;
	}

	/**
	 * tempChat and tempTime must be set before FROM_HE_CHAT is posted, because the handler reads
	 * them when the message is handled.
	 */
	public void setTempChat(String tempChat) {
		this.tempChat = tempChat;
	}

	public void setTempTime(String tempTime) {
		this.tempTime = tempTime;
	}

}
