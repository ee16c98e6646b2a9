/*
 * Activity that turns a typed account number into an IM login and adds it to the roster of the IM
 * service held by MaxContactApp. onCreate wires OK to okOnClick and Cancel to finish(). okOnClick
 * validates the text, rejects a login already on the roster, adds the rest, and closes the screen
 * only when the add succeeds.
 */
package com.elneren.app.call;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.aidl.IXmppFacade;

import java.util.regex.Pattern;

/**
 * Adds an IM friend by account number, with an optional alias, through the roster. The checks
 * and messages are those of MayknowInfoActivity's add-friend button.
 */
public class MaxAddContact extends Activity
{
	private EditText accountEditText;
	private EditText aliasEditText;
	private View.OnClickListener okOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String login = accountEditText.getText().toString().trim();
			// The length check runs on the trimmed text before the suffix is added: "1234567"
			// shows AddCBadForm, while "12345678" goes on.
			if (login.length() < 8)
			{
				Toast.makeText(MaxAddContact.this, getString(R.string.AddCBadForm), Toast.LENGTH_SHORT).show();
				return;
			}
			login += HBSystemInfo.GetImAddress();
			// The whole string must match, with only digits before the '@', so any non-digit in
			// the typed text ends here with AddCContactAddedLoginError.
			if (!Pattern.matches("[0-9]+@(?:[a-zA-Z0-9-]+.)+[a-zA-Z]{2,4}", login))
			{
				Toast.makeText(MaxAddContact.this, getString(R.string.AddCContactAddedLoginError), Toast.LENGTH_SHORT).show();
				return;
			}
			String alias = aliasEditText.getText().toString().trim();
			IXmppFacade xmppFacade = MaxContactApp.maxContactApp.getmXmppFacade();
			try
			{
				if (xmppFacade == null)
				{
					return;
				}
				// An empty alias reaches addContact as null. A null result from addContact leaves
				// the screen open with AddCContactAddedError.
				if (xmppFacade.getRoster().getContact(login) != null)
				{
					Toast.makeText(MaxAddContact.this, getString(R.string.AddCContactAlready), Toast.LENGTH_SHORT).show();
				}
				else if (xmppFacade.getRoster().addContact(login, "".equals(alias) ? null : alias, new String[0]) == null)
				{
					Toast.makeText(MaxAddContact.this, getString(R.string.AddCContactAddedError), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MaxAddContact.this, getString(R.string.AddCContactAdded), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			catch (RemoteException e)
			{
				Toast.makeText(MaxAddContact.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			catch (NullPointerException ex)
			{
				// A NullPointerException, for instance from getRoster() returning null, is handled
				// as a lost session through repeatLogin.
				MaxContactApp.maxContactApp.repeatLogin(MaxAddContact.this);
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_contact);
		accountEditText = (EditText) findViewById(R.id.AddContactAccount);
		aliasEditText = (EditText) findViewById(R.id.AddContactAlias);
		findViewById(R.id.AddContactOk).setOnClickListener(okOnClick);
		findViewById(R.id.AddContactCancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
