/*
 * Runs the dial screen: a twelve-key pad appends characters to mNumberText, whose text watcher
 * narrows the contact list by phone number or user_pyNumber. Each narrowed list is kept in
 * searchCache so the delete key can restore the wider list. The dial button checks the number's
 * length and hands it to makeOutgoingCall, which picks callback or VoIP from the call setting,
 * Wi-Fi and connection state, then opens HBInCallActivity. Other screens pass data in through the
 * static cachedNumber and cachedName, and onResume shows cachedNumber once and then clears it. Key
 * tones play through a ToneGenerator that is rebuilt whenever the ring volume has changed.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.app.util.MaxListViewStyleUtil;
import com.elneren.dail.DialContactsAdapter;
import com.elneren.dail.DialNumHideKeysOnClick;
import com.elneren.services.http.Net;

import java.util.ArrayList;
import java.util.List;

public class MaxVoipDialPanel extends Activity {
	private TextView mNumberText;// 号码显示框

	private ImageButton mDeleteNumbers; // 删除按钮
	private ImageButton dialNumHideKeys;// 隐藏数字键盘的按钮
	public static LinearLayout dialKeys;// 数字键盘容器(用于隐藏、显示)
	private RelativeLayout showDialNumberLayout;

	private ImageButton[] mNumbers = new ImageButton[12];

	private ListView dialListView;
	/**
	 * Index k holds the matches for the first k typed characters, written by getSearchResult. With
	 * 20 slots, searches of 20 or more characters are not cached.
	 */
	private List[] searchCache = new ArrayList[20];
	private DialContactsAdapter dialContactAdpter;
	private ToneGenerator generator;

	/**
	 * Read by makeOutgoingCall into the CALL_NAME extra, so callers set it before calling.
	 */
	public static String cachedName = "";
	/**
	 * Set by other screens, shown on the next onResume and then reset to null.
	 */
	public static String cachedNumber = null;
	private IntentFilter mReceiverFilter;

	private int maxAudio = 0;// 铃声最大值
	/**
	 * Ring volume at the last tone. startSing rebuilds the generator only when the current volume
	 * differs from it. It starts at 0.
	 */
	private int curAudio = 0;// 当前铃声大小

	private List<HBContactInfo> contacts;
	/**
	 * Cleared after the single contact reload in onResume, so that reload never repeats.
	 */
	private Boolean initAddreList = true;
	private static final int CONTACT_LOAD_OK = 11;// 联系人加载完毕
	private ImageButton returnMainBtn;
	private ImageButton directDialBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.max_call_panel);
		maxAudio = getMaxAudio();
		System.out.println("onCreate==>MaxVoipDialPanel");
		findById();
		boundEvents();
		// 显示缓存的号码
		if (cachedNumber != null) {
			mNumberText.setText(cachedNumber);
		}

		contacts = HBContactManage.getHBContactInfo();
		// The adapter exists only when contacts were loaded by now; the watcher and delete handler
		// check it for null and skip filtering otherwise.
		if (contacts != null) {
			dialContactAdpter = new DialContactsAdapter(this, contacts, mNumberText);
			dialListView.setAdapter(dialContactAdpter);
		}
		directDialBtn = (ImageButton) findViewById(R.id.begin_dial);
		returnMainBtn = (ImageButton) findViewById(R.id.begin_callback_dial);
		mReceiverFilter = new IntentFilter();
		mReceiverFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

		if (dialListView.isFastScrollEnabled()) {
			MaxListViewStyleUtil.setfastScrollStyle(this, dialListView, R.drawable.hand_logo);
		}
		directDialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = mNumberText.getText().toString();
				if (phoneNum.equals("")) {
					HBDialogApp.notifyUser(getApplication(), "请输入手机号码！", 0);
				} else if (phoneNum.length() == 8 || phoneNum.length() >= 11 && phoneNum.length() <= 16) {
					makeOutgoingCall(MaxVoipDialPanel.this, phoneNum, MaxSettingConstant.callSetting);
				} else {
					HBDialogApp.notifyUser(getApplication(), "输入的手机号码不规范！", 0);
					mNumberText.setText("");
				}
			}
		});
		// 回到首页
		returnMainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HBMainScreen.bottom.reMain();
			}
		});

	}

	/**
	 * 拨打电话
	 * @param context
	 * @param phoneNum
	 * @param type
	 */
	public static void makeOutgoingCall(Context context, String phoneNum, int type) {
		Bundle bundle = new Bundle();
		bundle.putString("CALL_PHONE", phoneNum);
		bundle.putString("CALL_NAME", cachedName);
		bundle.putString("CALL_FLAG", "outgoing");
		// 传送的是默认的拨打方式，无需判断wifi
		if (type == MaxSettingConstant.CALL_TYPE_CALLBACK) {
			bundle.putString("CALL_TYPE", "");
			// 传送的是VOIP拨打方式，需判断voip是否连接
		} else if (type == MaxSettingConstant.CALL_TYPE_VOIP) {
			bundle.putString("CALL_TYPE", "voip");
			if (HBMainScreen.voip.isOnline()) {
				HBMainScreen.voip.call(phoneNum);
			} else {
				Toast.makeText(context, "您与呼叫服务器的连接已经断开，正在为您重新连接。请稍后重新发起呼叫。", Toast.LENGTH_SHORT).show();
				HBMainScreen.voip.userLogin();
			}
			// 传送的是智能拨打方式，需判断wifi
		} else {
			// Smart mode uses VoIP only on Wi-Fi with an online connection, and otherwise falls
			// back to callback with an empty CALL_TYPE.
			if (Net.isWifi())
			{
				if (HBMainScreen.voip.isOnline()) {
					bundle.putString("CALL_TYPE", "voip");
					HBMainScreen.voip.call(phoneNum);
				} else {
					HBMainScreen.voip.userLogin();
					Toast.makeText(context, "您与呼叫服务器的连接已经断开，正在为您重新连接。现在程序智能启动回拨方式发起呼叫。", Toast.LENGTH_SHORT).show();
					bundle.putString("CALL_TYPE", "");
				}
			} else {
				bundle.putString("CALL_TYPE", "");
			}
		}

		// Reached on every path, so the in-call screen opens even when no VoIP call was started.
		HBScreenSwitch.switchActivity(context, HBInCallActivity.class, bundle);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// cachedNumber is consumed once: a later resume with no new value clears the field.
		if (cachedNumber != null) {
			mNumberText.setText(cachedNumber);
		} else {
			mNumberText.setText("");
		}
		cachedNumber = null;
		// 隐藏邀请好友面板
		HBMainScreen.inviteFriend.setVisibility(View.GONE);
		// 隐藏Im加好友面板
		HBMainScreen.maxImAddFriend.setVisibility(View.GONE);

		// 号码栏为空且联系人加载完毕时重新初始化地址簿
		if (mNumberText.getText().toString().equals("") && initAddreList && TalkMain.ADDRESS_CONTACT_LOAD_END) {
			contacts = HBContactManage.getHBContactInfo();
			dialContactAdpter.setContacts(contacts);
			dialContactAdpter.notifyDataSetChanged();
			initAddreList = false;
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy()===>MaxVoipDialPanel");
		if (generator != null) {
			generator.release();
		}
	}

	/** 菜单、返回键响应 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key unhandled by this screen.
		return false;
	}

	// 获得组件
	private void findById() {
		mNumberText = (TextView) findViewById(R.id.ShowNumberLable);
		mNumbers[0] = (ImageButton) findViewById(R.id.num_0);
		mNumbers[1] = (ImageButton) findViewById(R.id.num_1);
		mNumbers[2] = (ImageButton) findViewById(R.id.num_2);
		mNumbers[3] = (ImageButton) findViewById(R.id.num_3);
		mNumbers[4] = (ImageButton) findViewById(R.id.num_4);
		mNumbers[5] = (ImageButton) findViewById(R.id.num_5);
		mNumbers[6] = (ImageButton) findViewById(R.id.num_6);
		mNumbers[7] = (ImageButton) findViewById(R.id.num_7);
		mNumbers[8] = (ImageButton) findViewById(R.id.num_8);
		mNumbers[9] = (ImageButton) findViewById(R.id.num_9);
		mNumbers[10] = (ImageButton) findViewById(R.id.num_star);
		mNumbers[11] = (ImageButton) findViewById(R.id.num_pound);
		mDeleteNumbers = (ImageButton) findViewById(R.id.num_delete);
		dialListView = (ListView) findViewById(R.id.DialListView);
		dialNumHideKeys = (ImageButton) findViewById(R.id.num_hide_keys);
		dialKeys = (LinearLayout) findViewById(R.id.DialKeys);
		showDialNumberLayout = (RelativeLayout) findViewById(R.id.ShowDialNumberLayout);
	}

	// 绑定事件
	private void boundEvents() {
		mNumberText.addTextChangedListener(numberOnChange);
		// All twelve keys share one listener that reads the character from each button's tag.
		for (int i = 0; i < mNumbers.length; i++) {
			mNumbers[i].setOnClickListener(numbersOnClick);
		}
		mDeleteNumbers.setOnClickListener(deleteNumberOnClick);
		mDeleteNumbers.setOnLongClickListener(deleteNumberOnLongClick);
		dialListView.setOnItemClickListener(dialListClick);
		dialNumHideKeys.setOnClickListener(new DialNumHideKeysOnClick(dialKeys, HBMainScreen.bottom));
		showDialNumberLayout.setOnTouchListener(showDialNumberLayoutOnTouch);// 拦截触摸事件
	}

	// 背景层
	private View.OnTouchListener showDialNumberLayoutOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes every touch on the number area so it does not reach views beneath.
			return true;
		}
	};

	// 联系人列表点击事件
	private AdapterView.OnItemClickListener dialListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView showPhoneNumber = (TextView) view.findViewById(R.id.ContactNumber);
			HBMainScreen.bottom.setVisibility(View.GONE);
			dialKeys.setVisibility(View.VISIBLE);
			String number = showPhoneNumber.getText().toString();
			mNumberText.setText(number);
			// setText already filtered the list through the watcher. This loop refills searchCache
			// with each prefix matched against all contacts, so that deleting can step back. For
			// example, "138" stores the results for "1", "13" and "138" at indexes 1, 2 and 3.
			for (int i = 0; i < number.length(); i++) {
				String n = number.substring(0, i + 1);
				getSearchResult(n, contacts);
			}
		}
	};

	// 删除号码框中的所有号码（长按）
	private View.OnLongClickListener deleteNumberOnLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			mNumberText.setTextSize(35);
			mNumberText.setText("");
			// Returning false lets the click listener also run after the long press. On the now
			// empty field that click does nothing.
			return false;
		}
	};

	// 删除号码框中的最后一位号码（单击）
	private View.OnClickListener deleteNumberOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String number = mNumberText.getText().toString();
			if (number.length() != 0) {
				// Before trimming, the adapter gets the list cached for one character fewer:
				// "1381" restores searchCache[3], from "138". setText then fires the watcher,
				// which filters that wider list instead of the already narrowed one. A single
				// character is cleared outright, and the watcher then shows all contacts.
				if (dialContactAdpter != null && number.length() > 1) {
					if (number.length() <= searchCache.length) {
						if (searchCache[number.length() - 1] != null) {
							dialContactAdpter.setContacts((List<HBContactInfo>) searchCache[number.length() - 1]);
						}
					}
					mNumberText.setText(number.substring(0, number.length() - 1));
				} else {
					mNumberText.setText("");
				}
			}
		}
	};

	// 单击数字在框中显示数字
	private View.OnClickListener numbersOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each key's tag holds its character, and the concatenation fires the text watcher.
			String curStr = v.getTag().toString().trim();
			String frontStr = mNumberText.getText().toString();
			mNumberText.setText(frontStr + curStr);
			// Maps to ToneGenerator DTMF codes: digits 0 to 9 to themselves, * to 10 and # to 11.
			switch (curStr.charAt(0)) {
				case '1':
					startSing(1);
					break;
				case '2':
					startSing(2);
					break;
				case '3':
					startSing(3);
					break;
				case '4':
					startSing(4);
					break;
				case '5':
					startSing(5);
					break;
				case '6':
					startSing(6);
					break;
				case '7':
					startSing(7);
					break;
				case '8':
					startSing(8);
					break;
				case '9':
					startSing(9);
					break;
				case '*':
					startSing(10);
					break;
				case '0':
					startSing(0);
					break;
				case '#':
					startSing(11);
					break;
			}
		}
	};

	/**
	 * description:对拨号界面手机号码栏的 数字改变 事件监听器的实现
	 */
	private TextWatcher numberOnChange = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phoneNumerText = mNumberText.getText().toString();

			// The font shrinks at 12 characters and grows back at 11; other lengths keep the
			// current size.
			if (phoneNumerText.length() == 12) {
				mNumberText.setTextSize(30);
			} else if (phoneNumerText.length() == 11) {
				mNumberText.setTextSize(35);
			}
			// Empty text drops all cached prefixes and shows every contact.
			if (dialContactAdpter != null && mNumberText.getText().toString().equals("")) {
				searchCache = new ArrayList[20];
				dialContactAdpter.setContacts(contacts);
				dialContactAdpter.notifyDataSetChanged();
			} else if (dialContactAdpter != null && dialContactAdpter.getContacts() != null && phoneNumerText.length() > 0) {
				dialContactAdpter.setContacts(getSearchResult(phoneNumerText, dialContactAdpter.getContacts()));
				dialContactAdpter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * description:根据查询条件返回查询结果
	 * @param cSearch 查询的条件
	 * @param contactRange 查询的范围
	 * @return 与查询条件匹配的联系人
	 */
	private List<HBContactInfo> getSearchResult(String cSearch, List<HBContactInfo> contactRange) {
		List<HBContactInfo> cList = new ArrayList<HBContactInfo>();
		String cNumber = null;
		String cPyOneNumber = null;
		// A contact matches when its formatted first phone number or its user_pyNumber contains
		// the query anywhere. Contacts without phones never match.
		for (HBContactInfo c : contactRange) {
			if (c.cont_phones != null && c.cont_phones.size() != 0) {
				cNumber = MaxContactUtil.formatNumber(c.cont_phones.get(0).get(HBContactManage.CON_PHONE_MULT).toString());
				cPyOneNumber = c.user_pyNumber;
				if (cNumber != null && cNumber.contains(cSearch) || cPyOneNumber != null && cPyOneNumber.contains(cSearch)) {
					cList.add(c);
				}
			}
		}
		// Stored at the query length. A query of 20 or more characters overflows the array, and
		// its result is simply not cached.
		try {
			searchCache[cSearch.length()] = cList;
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		return cList;

	}

	/**
	 * description:得到当前音量
	 * @参数:无
	 * @返回:铃声设备的当前铃声大小
	 */
	private int getCurVolume() {
		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audioMgr.getStreamVolume(AudioManager.STREAM_RING);
	}

	/**
	 * description:得到最大音量
	 * @参数:
	 * @返回:铃声设备的铃声的最大值
	 */
	private int getMaxAudio() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	}

	/**
	 * description:播放按钮的响声
	 * @参数：响声的类型
	 * @返回：无
	 */
	private void startSing(int tone) {
		try {
			// 当前音量调节改变
			int cur = getCurVolume();
			int audio = ToneGenerator.MAX_VOLUME;// 音量0-100
			// Because curAudio starts at 0, a ring volume of 0 never enters this branch. No
			// generator then exists, and keys stay silent until the volume changes.
			if (curAudio != cur) {

				curAudio = cur;
				// Integer division: a maximum of 7 with a current level of 3 gives (100 / 7) * 3 =
				// 14 * 3 = 42. Equal values force full volume.
				audio = (ToneGenerator.MAX_VOLUME / maxAudio) * curAudio;
				if (maxAudio == curAudio) {
					audio = ToneGenerator.MAX_VOLUME;
				}
				// Volume is taken from the ring stream, but the tone plays on the music stream for
				// 300 ms. The generator of the old volume is released first.
				if (generator != null) {
					generator.release();
					generator = null;
				}
				generator = new ToneGenerator(AudioManager.STREAM_MUSIC, audio);
				generator.startTone(tone, 300);
			} else {
				if (generator != null) {
					generator.startTone(tone, 300);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a maximum ring volume of 0 dividing by zero, falls back to the
			// existing generator if there is one.
			if (generator != null) {
				generator.startTone(tone, 300);
			}
		}

	}
}
