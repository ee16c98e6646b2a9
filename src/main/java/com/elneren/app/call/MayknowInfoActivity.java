/*
 * Shows a suggested contact passed in through the intent extras jid, name and signer. Its buttons
 * dial jid through MaxVoipDialPanel.makeOutgoingCall, open MaxImChatActivity for that id, or add
 * the id to the XMPP roster reached through the application's IXmppFacade. The screen closes on
 * return, after opening chat, and after a successful add.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.aidl.IXmppFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MayknowInfoActivity extends Activity
{
	private Button returnButton;	//返回按钮
	private IXmppFacade mXmppFacade;
	//JID
	private TextView userNameTextView;
	//Name
	private TextView nameTextView;
	//签名
	private TextView signerTextView;
	private String jid;
	private String name;
	private String signer;
	private Button callButton;
	private Button chatButton;
	private Button addFriendButton;
	private Button toChatActivityButton;
	/**
	 * Kept across clicks: the groups of an existing roster entry are appended here and reused as
	 * the groups of any later add.
	 */
	private final List<String> mGroup = new ArrayList<String>();
	private View.OnClickListener returnButtonOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};
	private View.OnClickListener toChatOnClick = new View.OnClickListener()
	{

		public void onClick(View v) {
		}
	};
	private View.OnClickListener callButtonOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// cachedName must be set first because makeOutgoingCall copies it into the CALL_NAME
			// extra. jid is dialled as the phone number.
			MaxVoipDialPanel.cachedName = name;
			MaxVoipDialPanel.makeOutgoingCall(MayknowInfoActivity.this,jid,MaxSettingConstant.callSetting);
		}
	};
	private View.OnClickListener chatButtonOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(MayknowInfoActivity.this, MaxImChatActivity.class);
			intent.putExtra("ChatId", jid);
			startActivity(intent);
			finish();
		}
	};
	private View.OnClickListener addFriendOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String login = jid;
			// Ids under 8 characters are rejected before the IM domain suffix is added.
			if (login.length() < 8)
			{
				Toast.makeText(MayknowInfoActivity.this, getString(R.string.AddCBadForm),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The result of appending GetImAddress must be digits, then @, then a domain
				// ending in 2 to 4 letters, so a jid containing letters fails here.
				login += HBSystemInfo.GetImAddress();
				boolean isEmail = Pattern.matches("[0-9]+@(?:[a-zA-Z0-9-]+.)+[a-zA-Z]{2,4}", login);
				if (!isEmail)
				{
					Toast.makeText(MayknowInfoActivity.this, getString(R.string.AddCContactAddedLoginError),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					String alias = name;
					try
					{
						// Without a facade the click does nothing and shows no message.
						if (mXmppFacade == null)
						{
							return;
						}
						if (mXmppFacade.getRoster().getContact(login) != null)
						{
							mGroup.addAll(mXmppFacade.getRoster().getContact(login).getGroups());
							Toast.makeText(MayknowInfoActivity.this, getString(R.string.AddCContactAlready),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							// A null return from addContact signals failure, and only success
							// closes the screen.
							if (mXmppFacade.getRoster().addContact(login, alias, mGroup.toArray(new String[0])) == null)
							{
								Toast.makeText(MayknowInfoActivity.this, getString(R.string.AddCContactAddedError),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(MayknowInfoActivity.this, getString(R.string.AddCContactAdded),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}
					catch (RemoteException e)
					{
						Toast.makeText(MayknowInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

					}
					catch (NullPointerException ex)
					{
						// A null hit inside the roster calls is treated as a lost session and
						// triggers repeatLogin.
						MaxContactApp.maxContactApp.repeatLogin(MayknowInfoActivity.this);
						ex.printStackTrace();
					}
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mayknow_info_layout);
		// Fetched once here; if it is null now, adding friends stays a no-op for this screen.
		mXmppFacade = MaxContactApp.maxContactApp.getmXmppFacade();
		jid = getIntent().getStringExtra("jid");
		name = getIntent().getStringExtra("name");
		signer = getIntent().getStringExtra("signer");
		returnButton = (Button) findViewById(R.id.ImInfoReturnButton);//返回键
		returnButton.setOnClickListener(returnButtonOnClick);
		userNameTextView = (TextView) findViewById(R.id.ImInfoUserName);
		nameTextView = (TextView) findViewById(R.id.ImInfoName);
		signerTextView = (TextView) findViewById(R.id.ImInfoSigner);
		userNameTextView.setText(jid);
		nameTextView.setText(name);
		signerTextView.setText(signer);
		// 三个按钮
		callButton = (Button) findViewById(R.id.KnowCall);// 呼叫
		chatButton = (Button) findViewById(R.id.KnowChat);// 好友聊天
		addFriendButton = (Button) findViewById(R.id.KnowAddFriend);// 加为好友
		callButton.setOnClickListener(callButtonOnClick);//电话
		chatButton.setOnClickListener(chatButtonOnClick);	//聊天
		addFriendButton.setOnClickListener(addFriendOnClick);	//加好友
	}
}
