/*
 * Lets the user pick recipients and compose a text message, then sends it by one of two routes.
 * onCreate fills the recipient list in two ways: from the static MaxInviteFriend map or intent
 * extras, by posting a SEL_CONTACT message to the handler, and from the NAME and PHONE bundle
 * keys. Every edit of the recipient field posts message 999, which drops the picked list once the
 * user changes the picked text. The send click uses sendSMS, or parses the typed text when the
 * list is empty, and passes the joined numbers to SmsChat on a thread or to HBServiceApp. Results
 * come back to the same handler.
 */
package com.elneren.app.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.call.MaxInviteFriend;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDefine;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.HBGetContactSMSApp;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.services.app.HBServiceApp;
import com.elneren.webinterface.InterfaceConst;
import com.elneren.webinterface.SmsChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HBCreateComMessageApp extends Activity
{
	/**
	 * Set to this activity in onCreate; the listeners and handler read it only after that.
	 */
	private Context context;

	// 内容文本框
	private EditText content;

	/**
	 * Recipient field; it shows comma-joined names or numbers, and the user may also type numbers
	 * into it.
	 */
	private EditText tofriend;

	// 选择的联系人名称
	private String contact_selInfo = "";

	// 选择的联系人姓名与电话
	private String sel_name = "";

	/**
	 * sel_name and sel_phone are forwarded as NAME and PHONE when the rain message screen opens.
	 */
	private String sel_phone = "";

	/**
	 * True while the recipient field still holds the picked text in contact_selInfo; message 999
	 * clears it on the first differing edit.
	 */
	private boolean sel_contact;

	private TextView commsg_title;

	private Button sendbtn; // 发送按钮

	private Button contact_btn; // 添加联系人按钮

	private Button cancelbtn; // 取消按钮

	private Button rainbtn; // 流行短信按钮

	// 存储联系人
	private ArrayList<HashMap<String, Object>> sendSMS;

	// 添加收件人监听
	private TextWatcher editListen = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		// Posting instead of acting here defers the recipient check until after the text change
		// has finished.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// 发送消息 实时更新收件人列表
			handler.sendEmptyMessage(999);
		}

	};

	/**
	 * Reads handler only when clicked, so it does not matter that handler is declared further
	 * down.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.com_message_contact_btn: // 添加联系人
					HBGetContactSMSApp getContact = new HBGetContactSMSApp(
							context, handler);
					// The picker reports its choice back through handler as a SEL_CONTACT message.
					getContact.getDialog().show();
					break;

				case R.id.com_message_send: // 发送
					try
					{
						String friends = tofriend.getText().toString();

						// Typed text is parsed only when nothing was picked; a non-empty sendSMS
						// wins over whatever the field shows.
						if (!friends.equals("") && sendSMS.size() == 0)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (friends.contains(","))
							{
								// For example, "123,456" gives two entries, each with a name
								// looked up from its number; an entry equal to one already in the
								// list is skipped.
								String[] phone = friends.split(",");
								int len = phone.length;
								for (int i = 0; i < len; i++)
								{
									map = new HashMap<String, Object>();
									map
											.put(
													HBContactManage.CON_NAME,
													HBContactManage
															.getContactNameFromPhoneNum(
																	context,
																	phone[i]));
									map.put(HBContactManage.CON_PHONE,
											phone[i]);
									if (!sendSMS.contains(map))
									{
										sendSMS.add(map);
									}
								}
							} else
							{
								map.put(HBContactManage.CON_NAME,
										HBContactManage
												.getContactNameFromPhoneNum(
														context, friends));
								map.put(HBContactManage.CON_PHONE, friends);
								if (!sendSMS.contains(map))
								{
									sendSMS.add(map);
								}
							}
						}

						int len = sendSMS.size();

						if (len == 0)
						{
							HBDialogApp.notifyUser(context, "收件人为空，请重新输入。",
									0);
						} else
						{
							// This break leaves the switch, so nothing is sent.
							if (content.getText().toString().equals(""))
							{
								HBDialogApp
										.notifyUser(context,
												"短信内容为空，请输入短信内容再发送。",
												0);
								break;
							}
							// The first entry seeds both strings so the loop can prefix every
							// later entry with a comma without leaving a leading one.
							String recive_phone = sendSMS.get(0).get(
									HBContactManage.CON_PHONE)
									.toString();
							String recive_name = sendSMS.get(0).get(
									HBContactManage.CON_NAME)
									.toString();
							for (int i = 1; i < len; i++)
							{
								recive_phone += ","
										+ sendSMS.get(i).get(
												HBContactManage.CON_PHONE)
												.toString();
								recive_name += ","
										+ sendSMS.get(i).get(
												HBContactManage.CON_NAME)
												.toString();
							}

							String szContent = content.getText().toString();

							// The route depends only on the joined phone string being exactly 8
							// characters long.
							if (recive_phone.length() == 8)
							{
								// SmsChat runs on its own thread and reports back with
								// CMD_SMS_CHAT, which closes the waiting dialog opened just below.
								SmsChat request = new SmsChat(handler,
										recive_phone, szContent);

								Thread chatThread = new Thread(request);
								chatThread.start();

								HBDialogApp.responsionDialog(context,
										R.string.respon_title, "正在处理中，请稍候...");
							} else
							{
								HBServiceApp service = new HBServiceApp(
										handler,
										context,
										true);
								// The number string is passed through MaxContactUtil.formatNumber,
								// and the names are passed alongside it.
								service.sms_Community("0008", szContent,
										MaxContactUtil
												.formatNumber(recive_phone),
										recive_name, "1", "1");
							}
						}

					} catch (Exception e)
					{
					}

					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.com_message);

		context = this;

		sendSMS = new ArrayList<HashMap<String, Object>>();

		tofriend = (EditText) findViewById(R.id.com_message_toFriend);

		content = (EditText) findViewById(R.id.com_message_content);

		String addre_name = getIntent().getStringExtra("ADDRE_CALL_NAME");

		String addre_phone = getIntent().getStringExtra("ADDRE_CALL_PHONE");

		String addre_recommend_name = getIntent().getStringExtra(
				"ADDRE_RECOMMEND_NAME");

		String addre_recommend_phone = getIntent().getStringExtra(
				"ADDRE_RECOMMEND_PHONE");

		String im_name = getIntent().getStringExtra("IM_NAME");
		String im_phone = getIntent().getStringExtra("IM_PHONE");

		// Only the first matching source is used: the static invite map, then the call extras,
		// then the recommend extras, then the IM extras.
		if (MaxInviteFriend.msgContactMap != null
				&& MaxInviteFriend.msgContactMap.size() != 0)
		{
			Iterator<Map.Entry<Integer, MaxInviteFriend.MsgContact>> iterator = MaxInviteFriend.msgContactMap
					.entrySet()
					.iterator();
			ArrayList<HashMap<String, Object>> choiceContact = new ArrayList<HashMap<String, Object>>();
			while (iterator.hasNext())
			{
				Map.Entry entry = iterator.next();
				MaxInviteFriend.MsgContact m = (MaxInviteFriend.MsgContact) entry
						.getValue();
				Integer.parseInt(entry.getKey().toString());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(HBContactManage.CON_NAME, m.name);
				map.put(HBContactManage.CON_PHONE, m.number);
				choiceContact.add(map);
			}
			// Posted, not handled at once, so the message runs after onCreate returns and after
			// the bundle parsing below. SEL_CONTACT then replaces sendSMS with this list.
			Message msg = new Message();
			msg.what = HBDefine.SEL_CONTACT;
			msg.obj = choiceContact;
			handler.sendMessage(msg);
		} else if (addre_phone != null
				&& addre_name != null
				&& !"".equals(addre_phone)
				&& !"".equals(addre_name))
		{
			ArrayList<HashMap<String, Object>> choiceContact = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(HBContactManage.CON_NAME, addre_name);
			map.put(HBContactManage.CON_PHONE, addre_phone);
			choiceContact.add(map);

			Message msg = new Message();
			msg.what = HBDefine.SEL_CONTACT;
			msg.obj = choiceContact;
			handler.sendMessage(msg);
		} else if (addre_recommend_phone != null
				&& addre_recommend_name != null
				&& !"".equals(addre_recommend_phone)
				&& !"".equals(addre_recommend_name))
		{
			ArrayList<HashMap<String, Object>> choiceContact = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(HBContactManage.CON_NAME, addre_recommend_name);
			map.put(HBContactManage.CON_PHONE, addre_recommend_phone);
			choiceContact.add(map);

			Message msg = new Message();
			msg.what = HBDefine.SEL_CONTACT;
			msg.obj = choiceContact;
			handler.sendMessage(msg);

			// Pre-fills an invitation text; a "content" extra in the bundle further down
			// overwrites it.
			content.setText("我正在用蛙聊社区版，很好玩，你也来试试吧。下载地址：http://www.download.example:8080/app_V1.0.0.apk");
		} else if (im_phone != null
				&& im_name != null
				&& !"".equals(im_phone)
				&& !"".equals(im_name))
		{
			ArrayList<HashMap<String, Object>> choiceContact = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(HBContactManage.CON_NAME, im_name);
			map.put(HBContactManage.CON_PHONE, im_phone);
			choiceContact.add(map);

			Message msg = new Message();
			msg.what = HBDefine.SEL_CONTACT;
			msg.obj = choiceContact;
			handler.sendMessage(msg);
		}

		HBSetLinearBackColor.setLinearBackColor(
				(LinearLayout) findViewById(R.id.back),
				85);

		commsg_title = (TextView) findViewById(R.id.back_center_text);
		commsg_title.setText("新建短信");

		sendbtn = (Button) findViewById(R.id.com_message_send);
		sendbtn.setOnClickListener(clickListener);

		cancelbtn = (Button) findViewById(R.id.back_but);
		cancelbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HBCreateComMessageApp.this.finish();
			}

		});

		rainbtn = (Button) findViewById(R.id.rainmsg_btn);
		rainbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("NAME", sel_name);
				bundle.putString("PHONE", sel_phone);
				HBScreenSwitch.switchActivity(context, HBRainMessageListApp.class, bundle);

				HBScreenSwitch.setContext(context);
			}

		});

		contact_btn = (Button) findViewById(R.id.com_message_contact_btn);
		contact_btn.setOnClickListener(clickListener);

		// 传过来的联系人信息
		Intent intent = getIntent();
		// This parse runs before the edit listener is attached at the end of onCreate, so its
		// setText does not post message 999.
		Bundle bundle = intent.getExtras();

		if (bundle != null)
		{
			if (bundle.getString("content") != null)
			{
				content.setText(bundle.getString("content"));
			}

			String phone = null;

			String name = null;

			String recive = "";

			if (bundle.getString("NAME") != null)
			{
				name = bundle.getString("NAME");
				recive = name;
				sel_name = name;
			}

			if (bundle.getString("PHONE") != null)
			{
				phone = bundle.getString("PHONE");
				sel_phone = phone; // 存放选择的电话
				// Falls back to the phone text only when no name was supplied.
				if (recive.equals(""))
				{
					recive = phone;
				}
			}

			if ("isRain".equals(bundle.getString("iscomOrrain")))
			{
				commsg_title.setText("新建流行短信");
			}

			tofriend.setText(recive);

			// A missing side becomes a single space so that split still yields one entry.
			if (name != null || phone != null)
			{
				if (name == null)
				{
					name = " ";
				}
				if (phone == null)
				{
					phone = " ";
				}
				// Splitting "a,,b" gives three entries and the empty middle one is skipped;
				// trailing empty entries are dropped by split.
				String[] name_arry = name.split(","); // 存放的姓名数组
				String[] phone_arry = phone.split(",");

				int p_len = phone_arry.length;

				// On a count mismatch the names become nulls, but every name is looked up from its
				// number below anyway.
				if (name_arry.length != p_len)
				{

					name_arry = new String[p_len];
				}

				for (int i = 0; i < p_len; i++)
				{
					if (phone_arry[i].equals(""))
					{
						continue;
					} else
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (name_arry[i] == null)
						{
							name_arry[i] = "";
						}
						name_arry[i] = HBContactManage
								.getContactNameFromPhoneNum(
										context,
										phone_arry[i]);
						map.put(HBContactManage.CON_NAME, name_arry[i]);
						map.put(HBContactManage.CON_PHONE, phone_arry[i]);
						sendSMS.add(map);
					}

				}
				// A recipient filled on opening counts as picked, so editing it drops the list.
				if (sendSMS.size() > 0)
				{
					contact_selInfo = recive;
					sel_contact = true;
				}
			}
		}

		tofriend.addTextChangedListener(editListen);

		HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);

		tofriend.setOnKeyListener(sofyKey.keyListen);

		content.setOnKeyListener(sofyKey.keyListen);

		// Focus goes to the message body when a recipient is already filled, otherwise to the
		// recipient field; onRestart repeats this.
		if (!tofriend.getText().toString().equals(""))
		{
			content.requestFocus();
		} else
		{
			tofriend.requestFocus();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (!tofriend.getText().toString().equals(""))
		{
			content.requestFocus();
		} else
		{
			tofriend.requestFocus();
		}
	}

	/**
	 * Back without repeat closes the screen; all other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			this.finish();
			return true;
		}
		return false;
	}

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			// Runs on the main thread, so the edits to sendSMS and the sel fields made here and in
			// the click listener happen in turn.
			switch (msg.what)
			{
				case HBDefine.SEL_CONTACT: // 选择好的联系人
					try
					{
						// Each selection replaces the previous list instead of adding to it.
						sendSMS = new ArrayList<HashMap<String, Object>>();

						ArrayList<HashMap<String, Object>> selContact = (ArrayList<HashMap<String, Object>>) msg.obj;

						int len = selContact.size();
						if (len > 0)
						{
							StringBuffer buffer = new StringBuffer();
							StringBuffer buffer_phone = new StringBuffer();
							buffer.append(selContact.get(0).get(
									HBContactManage.CON_NAME));
							buffer_phone.append(selContact.get(0).get(
									HBContactManage.CON_PHONE));
							sendSMS.add(selContact.get(0));

							for (int i = 1; i < len; i++)
							{
								// Duplicate maps, compared by their name and phone values, are
								// left out of both the list and the displayed text.
								if (!sendSMS.contains(selContact.get(i)))
								{
									buffer.append(",").append(
											selContact.get(i).get(
													HBContactManage.CON_NAME));
									buffer_phone
											.append(",")
											.append(
													selContact
															.get(i)
															.get(HBContactManage.CON_PHONE));
									sendSMS.add(selContact.get(i));
								}
							}

							sel_name = buffer.toString();
							sel_phone = buffer_phone.toString();

							// This triggers the text watcher, which posts a 999 message. That
							// message runs only after this case has set contact_selInfo and
							// sel_contact, so it sees matching text and keeps the list.
							tofriend.setText(buffer.toString());
							contact_selInfo = buffer.toString(); // 选择联系人的姓名

							Editable etext = tofriend.getText();
							int position = etext.length();
							// Places the cursor at the end so typing continues after the picked
							// names.
							Selection.setSelection(etext, position);
							sel_contact = true;
						}
					} catch (Exception e)
					{
					}
					break;
				case 999: // 编辑收件人改变
					// Example: picked "Tom,Ann" and the user types x, giving "Tom,Annx". The list
					// is cleared and the field becomes "x". Emptying the field completely keeps
					// the picked list.
					String friend = tofriend.getText().toString();
					// 已选择联系人又进行了编辑操作
					if (sel_contact && !contact_selInfo.equals(friend)
							&& !friend.equals(""))
					{
						sendSMS = new ArrayList<HashMap<String, Object>>(); // 清空发送短信
						// Only the last character is kept, so the one just typed starts a fresh
						// manual entry. Its own 999 message then runs with sel_contact false.
						tofriend.setText(friend.substring(friend.length() - 1,
								friend.length()));
						Editable etext = tofriend.getText();
						sel_phone = etext.toString();
						sel_name = "";
						int position = etext.length();
						Selection.setSelection(etext, position);
						// 重置选择的联系人为false
						contact_selInfo = "";
						sel_contact = false;
					} else
					{
						// 如果实时编辑收件人，则更新选择的电话
						if (!sel_contact)
						{
							// For typed recipients, sel_phone follows the raw field text so the
							// rain message screen receives it.
							sel_phone = tofriend.getText().toString();
						}
					}
					break;
				case HBDefine.PRESS_LEFT:
				case HBDefine.PRELL_RIGHT: // 转换另一个activity
					// The HBScreenSwitch handler is told before this screen closes.
					if (HBScreenSwitch.getHandler() != null)
					{
						HBScreenSwitch.getHandler().sendEmptyMessage(0);
					}
					HBCreateComMessageApp.this.finish();

					break;
				case 0:
					// Shows the text carried in msg.obj with an OK button wired to this handler,
					// then closes any waiting dialog.
					HBDialogApp.simpleDialog(context, handler, 0,
							R.string.dialog_title, (String) msg.obj,
							R.string.button_ok, 0);
					HBDialogApp.destoryDialog();
					if (!Thread.currentThread().isInterrupted())
					{
						Thread.currentThread().interrupt();
					}

					break;
				case 1:
					// Same as case 0 but with no handler attached and a back button instead of OK.
					HBDialogApp.simpleDialog(context, null,
							0, R.string.dialog_title, (String) msg.obj, 0,
							R.string.button_back);
					HBDialogApp.destoryDialog();
					if (!Thread.currentThread().isInterrupted())
					{
						Thread.currentThread().interrupt();
					}

					break;
				case InterfaceConst.CMD_SMS_CHAT: // 短信发送结果回调
					String result = "";
					// Only INTERFACE_RESULT_SUCC in arg1 counts as success; any other value is
					// shown as a failure.
					if (msg.arg1 == InterfaceConst.INTERFACE_RESULT_SUCC)
					{
						result = "短信发送成功!";
					} else
					{
						result = "短信发送失败!";
					}
					Toast.makeText(HBCreateComMessageApp.this,
							result,
							Toast.LENGTH_SHORT).show();
					HBDialogApp.destoryDialog();
					if (!Thread.currentThread().isInterrupted())
					{
						Thread.currentThread().interrupt();
					}
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}

	};
}
