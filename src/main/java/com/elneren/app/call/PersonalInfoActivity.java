/*
 * Shows and edits the signed-in user's profile, stored as fields of an XMPP vCard. On creation it
 * reads the user name and status from HBMainScreen.mInfoMap and starts a worker thread that loads
 * the vCard. The thread posts SUCCEE, TIME_OUT or ERROR to a Handler, which fills or disables the
 * form on the main thread. Committing sends the chosen presence through the IXmppFacade stored
 * under "xmpp", then writes the form back into the same vCard and saves it on the connection the
 * loader kept. The running instance is also published in MaxContactApp.personalInfoActivity from
 * onCreate until onDestroy.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.project.im.service.aidl.IXmppFacade;
import com.elneren.services.http.Net;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class PersonalInfoActivity extends Activity {
	/*
	 * 定义成员变量
	 */
	private String signature; // 个人签名
	private String sex; // 性别
	private String city; // 所在城市
	private String age; // 年龄
	private String birthdate;// 生日

	/**
	 * Holds a spinner position, which is also a status constant: ON_LINE 0, STATUS_AWAY 1,
	 * STATUS_BUSY 2, OFF_LINE 3.
	 */
	private int userStatus; // 用户状态
	private ProgressDialog resultDialog; // 进度条
	private Spinner statusSpinner; // 状态标签
	private String userName; // 用户名
	private Button returnButton; // 返回按钮
	private Button commitButton; // 提交按钮
	private TextView userNameTextView; // 用户名标签
	private TextView nameTextView; // 名字标签
	private EditText signatureEditText; // 个人签名
	private EditText cityEditText; // 所在城市
	private EditText ageEditText; // 年龄
	private Button birthdateButton;// 生日
	private TextView signatureTextView; // 个人签名
	private ArrayAdapter spinnerAdapter; // 状态适配器
	private RadioGroup sexRadioGroup; // 性别群组
	private XMPPConnection connection; // 联接
	private VCard vCard; // 用VCard来保存个人信息
	private RadioButton boyButton; // 男
	private RadioButton girlButton; // 女
	private ImageView headView; // 头像
	private Button repeatLoad; // 重新加载按钮

	public static final int STATUS_AWAY = 1;
	public static final int OFF_LINE = 3;
	public static final int STATUS_BUSY = 2;
	public static final int ON_LINE = 0;
	/**
	 * The loader thread sends these three message codes to handler.
	 */
	private static final int SUCCEE = 11;
	private static final int TIME_OUT = 22;
	/**
	 * Commit sends these values to changeStatus instead of spinner positions; for example,
	 * position 2 (busy) is sent as 400.
	 */
	private static final int STATUS_AWAY_FLAG = 300;
	private static final int STATUS_BUSY_FLAG = 400;
	private static final int STATUS_ONLINE_FLAG = 500;
	private static final int ERROR = 33;
	private IXmppFacade mXmppFacade;

	/*
	 * 活动创建
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_layout);
		// Other code can reach this screen through this static field, for example to call
		// setStatus; onDestroy clears it.
		MaxContactApp.personalInfoActivity = this;
		userName = HBMainScreen.mInfoMap.get("name").toString();
		// mInfoMap must already hold "name" and an Integer "status"; a missing entry throws here
		// and the screen never opens.
		userStatus = (Integer) HBMainScreen.mInfoMap.get("status");
		returnButton = (Button) findViewById(R.id.PersonalInfoReturnButton);
		commitButton = (Button) findViewById(R.id.PersonalInfoCommitButton);
		returnButton.setOnClickListener(returnButtonOnClick);
		commitButton.setOnClickListener(commitButtonOnClick);
		statusSpinner = (Spinner) findViewById(R.id.PersonalInfoSpinner);
		userNameTextView = (TextView) findViewById(R.id.PersonalInfoUserName);
		userNameTextView.setText(userName);
		nameTextView = (TextView) findViewById(R.id.PersonalInfoName);
		nameTextView.setText(userName);
		signatureEditText = (EditText) findViewById(R.id.personalSignatureEditText);
		signatureEditText.addTextChangedListener(editTextOnChange);
		signatureTextView = (TextView) findViewById(R.id.personalSignatureTextView);
		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		boyButton = (RadioButton) findViewById(R.id.boy);
		girlButton = (RadioButton) findViewById(R.id.girl);
		sexRadioGroup.setOnCheckedChangeListener(onCheckedChange);
		birthdateButton = (Button) findViewById(R.id.personalBirthdate);
		birthdateButton.setOnClickListener(dateButtonOnClick);
		cityEditText = (EditText) findViewById(R.id.personalCity);
		ageEditText = (EditText) findViewById(R.id.personalAge);
		headView = (ImageView) findViewById(R.id.PersonalInfoHead);
		// Age is never typed; only the birthday picker sets it.
		ageEditText.setEnabled(false);
		repeatLoad = (Button) findViewById(R.id.MaxRepeatLoad);
		repeatLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadData();
			}
		});
		// The first load starts here; the repeatLoad button runs the same load again.
		startLoadData();
	}

	// 开始加载对话框
	private void startLoadData() {
		// Each load makes a new dialog, and handler dismisses the one stored in this field.
		// Because it is cancelable, the user can close it while the thread keeps running.
		resultDialog = new ProgressDialog(this);
		resultDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		resultDialog.setTitle("提示");
		resultDialog.setMessage("正在加载个人信息...");
		resultDialog.setCancelable(true);
		resultDialog.show();
		// card.load waits on the network, so it runs off the main thread.
		new Thread(runnable).start();
	}

	/*
	 * 选择生日
	 */
	private OnClickListener dateButtonOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker shows 2000-01-01 when the button text is empty or does not parse.
			int year = 2000, monthOfYear = 1, dayOfMonth = 1;
			String birthdateStr = birthdateButton.getText().toString();
			try {
				if (birthdateStr != null && !"".equals(birthdateStr)) {
					// The text is split at 年, 月 and 日, so "1990年5月12日" gives 1990, 5 and 12. If a
					// marker is missing or a part is not a number, the exception is swallowed and
					// the values not yet parsed keep their defaults.
					String yearStr = birthdateStr.substring(0, birthdateStr
							.indexOf("年"));
					String monthOfYearStr = birthdateStr.substring(birthdateStr
							.indexOf("年") + 1, birthdateStr.indexOf("月"));
					String dayOfMonthStr = birthdateStr.substring(birthdateStr
							.indexOf("月") + 1, birthdateStr.indexOf("日"));
					year = Integer.parseInt(yearStr);
					monthOfYear = Integer.parseInt(monthOfYearStr);
					dayOfMonth = Integer.parseInt(dayOfMonthStr);
				}
			} catch (Exception e) {
			}
			final DatePicker datePicker = new DatePicker(PersonalInfoActivity.this);
			// DatePicker months start at 0, so the parsed month is lowered by one.
			datePicker.init(year, monthOfYear - 1, dayOfMonth, null);
			new AlertDialog.Builder(PersonalInfoActivity.this)
					.setTitle("请选择生日").setView(datePicker).setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The current year is read from the start of
									// MaxContactUtil.getDate() up to 年.
									String today = MaxContactUtil.getDate();
									int currentYear = Integer.parseInt(today.substring(0,
											today.indexOf("年")));
									// Age is the birth year subtracted from the current year;
									// month and day do not count.
									int age = currentYear - datePicker.getYear();
									ageEditText.setText(age + "");
									// The date is written back in the same 年/月/日 form that the
									// click handler parses, with the month raised by one again.
									birthdateButton.setText(datePicker.getYear()
											+ "年" + (datePicker.getMonth() + 1)
											+ "月" + datePicker.getDayOfMonth()
											+ "日");
								}
							}).setNegativeButton("取消", null).show();

		}
	};

	/*
	 * 线程
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// This runs on a worker thread. The loaded fields are read only after the handler
			// receives this message. vCard is set only once the card has loaded, so a commit
			// before that, or after a failed load, saves no half-empty card over the stored one.
			Message m = new Message();
			try {
				// 加载
				VCard card = new VCard();
				// The connection is kept in a field because commit saves the vCard on it.
				connection = MaxContactApp.maxContactApp.getConnection();
				card.load(connection);
				vCard = card;
				// 得到个人签名
				signature = vCard.getField("signature");
				// 得到性别
				sex = vCard.getField("sex");
				// 得到生日
				birthdate = vCard.getField("birthdate");
				// 得到年龄
				age = vCard.getField("age");
				// 得到所在城市
				city = vCard.getField("city");
				// 成功标志
				m.what = SUCCEE;
			} catch (XMPPException e1) {
				// 发生超时错误
				m.what = TIME_OUT;
				System.out.println("*** time out ***");
				e1.printStackTrace();
			} catch (IllegalArgumentException e) {
				// ERROR makes the handler disable the form and ask the app to log in again.
				m.what = ERROR;

			}
			handler.sendMessage(m);
		}

	};

	/*
	 * 处理消息传递出去的后所产生的动作
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This runs on the thread that built the activity, so it can touch the views that
			// run() must not.
			switch (msg.what) {
			case SUCCEE:
				signatureEditText.setEnabled(true);
				// 个人签名
				if (signature != null) {
					signatureEditText.setText(signature);
					signatureTextView.setText(signature);
				}
				// 性别
				if (sex != null) {
					// A stored value other than "boy" checks the girl button, and a missing value
					// checks boy.
					if ("boy".equals(sex)) {
						sexRadioGroup.check(R.id.boy);
					} else {
						sexRadioGroup.check(R.id.girl);
					}
				} else {
					sexRadioGroup.check(R.id.boy);
				}
				// 生日
				if (birthdate != null) {
					birthdateButton.setText(birthdate);
				}
				// 年龄
				if (age != null) {
					ageEditText.setText(age);
				}
				// 所在城市
				if (city != null) {
					cityEditText.setText(city);
				}
				// Status is read from the map again here, not taken from the value read in
				// onCreate.
				userStatus = (Integer) HBMainScreen.mInfoMap.get("status");
				settingHeadView(userStatus, sex);
				HBMainScreen.settingTiltbarHeadView(userStatus, sex);
				// The spinner gets its items only after a successful load, and its selection is
				// set to the status as a position.
				initSpinnerData();
				settingHeadView(userStatus, sex);
				break;
			case TIME_OUT:
				// After a timeout, the signature box stays disabled until a retry succeeds.
				signatureEditText.setEnabled(false);
				Toast.makeText(PersonalInfoActivity.this, "连接服务器超时，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case ERROR:
				sexRadioGroup.setEnabled(false);
				boyButton.setEnabled(false);
				girlButton.setEnabled(false);
				sexRadioGroup.setEnabled(false);
				cityEditText.setEnabled(false);
				ageEditText.setEnabled(false);
				signatureEditText.setEnabled(false);
				// After an error the head view uses offline status and treats sex as "boy";
				// repeatLogin then takes over.
				userStatus = OFF_LINE;
				sex = "boy";
				MaxContactApp.maxContactApp.repeatLogin(PersonalInfoActivity.this);
				break;
			default:
				break;
			}
			// The progress dialog is closed whatever the message code is.
			resultDialog.dismiss();
		}

	};
	/*
	 * 性别
	 */
	private OnCheckedChangeListener onCheckedChange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The chosen button sets sex to the same string the vCard stores and commit saves.
			switch (checkedId) {
			case R.id.boy:
				sex = "boy";
				break;
			case R.id.girl:
				sex = "girl";
				break;
			default:
				break;
			}
		}

	};
	/*
	 * 当输入文本框中的内容改变时，所做的动作
	 */
	private TextWatcher editTextOnChange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The label beside the box mirrors the signature as it is typed.
			signatureTextView.setText(signatureEditText.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

	};

	// 提交状态
	private OnClickListener commitButtonOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = HBMainScreen.mInfoMap.get("xmpp");
			// Without a facade under "xmpp", nothing is sent or saved and the screen just closes.
			if (obj != null) {
				mXmppFacade = (IXmppFacade) obj;
				int s = statusSpinner.getSelectedItemPosition();
				// The new position goes into the shared map before any save, so it stays there
				// even if the save then fails.
				HBMainScreen.mInfoMap.put("status", s);
				if (s != OFF_LINE) {
					try {
						// Each position from 0 to 2 is replaced by its flag value before it is
						// sent.
						switch (s) {
						case STATUS_AWAY:
							s = STATUS_AWAY_FLAG;
							break;
						case STATUS_BUSY:
							s = STATUS_BUSY_FLAG;
							break;
						case ON_LINE:
							s = STATUS_ONLINE_FLAG;
							break;
						}
						String signatureText = signatureEditText.getText().toString();
						String birthdate = birthdateButton.getText().toString();
						String city = cityEditText.getText().toString();
						String age = ageEditText.getText().toString();
						// The third argument is 1 on Wi-Fi and 0 otherwise.
						mXmppFacade.changeStatus(s, signatureText, Net.isWifi() ? 1 : 0);
						vCard.setField("signature", signatureText);
						vCard.setField("sex", sex);
						vCard.setField("birthdate", birthdate);
						vCard.setField("city", city);
						vCard.setField("age", age);
						// All five fields are written from the current widgets, so the saved card
						// matches the form as shown.
						vCard.save(connection);
						HBMainScreen.settingTiltbarHeadView(s, sex);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(PersonalInfoActivity.this, "保存失败，请重试",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// Offline skips the vCard save and only posts IM_OFF_LINE to the app's
					// handler.
					MaxContactApp.maxContactApp.getHandler().sendEmptyMessage(MaxContactApp.IM_OFF_LINE);
				}
			}
			// The activity closes whether or not the facade exists; a failed save keeps it open
			// with the user's changes.
			finish();
		}

	};
	/*
	 * 返回按钮设置
	 */
	private OnClickListener returnButtonOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
	/*
	 * 初始化状态标签数据
	 */
	private void initSpinnerData() {
		// The labels come from R.array.status; their order must match the status constants,
		// because positions are used as statuses.
		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.status,
				android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(spinnerAdapter);
		statusSpinner.setSelection(userStatus);
	}

	/*
	 * 提供接口：设置标签值
	 */
	public void setStatus(int status) {
		// Outside code sets the selection by position, which uses the same numbering as the status
		// constants.
		statusSpinner.setSelection(status);
	}

	/*
	 * 活动销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static field stops other code from reaching a destroyed screen.
		MaxContactApp.personalInfoActivity = null;
	}

	/**
	 * Sets the head picture from status and sex, and copies sex into HBMainScreen.sex. Only "girl"
	 * picks the women drawables. Null or any other sex value picks the animation resources. A
	 * status outside 0 to 3 leaves the background unchanged.
	 */
	private void settingHeadView(int status, String sex) {
		HBMainScreen.sex = sex;
		if (sex != null && "girl".equals(sex)) {
			switch (status) {
			case ON_LINE:
				headView
						.setBackgroundResource(R.drawable.contact_head_women_online);
				break;
			case STATUS_AWAY:
				headView
						.setBackgroundResource(R.drawable.contact_head_women_away);
				break;
			case STATUS_BUSY:
				headView
						.setBackgroundResource(R.drawable.contact_head_women_busy);
				break;
			case OFF_LINE:
				headView.setBackgroundResource(R.drawable.contact_head_women);
				break;

			}
		} else {
			switch (status) {
			case ON_LINE:
				headView.setBackgroundResource(R.anim.head_online_animation);
				break;
			case STATUS_AWAY:
				headView.setBackgroundResource(R.anim.head_away_animation);
				break;
			case STATUS_BUSY:
				headView.setBackgroundResource(R.anim.head_busy_animation);
				break;
			case OFF_LINE:
				headView.setBackgroundResource(R.anim.head_offline_animation);
				break;

			}
		}
	}
}
