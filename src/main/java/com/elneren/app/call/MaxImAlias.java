/*
 * Builds a dialog with one text field, prefilled with the contact's current name. OK stores the
 * field's text as the contact's name through the roster, then posts UPDATE_CONTACT_ALIAS to
 * MaxContactApp's handler so the list can refresh.
 */
package com.elneren.app.call;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.EditText;

import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.aidl.IRoster;

/**
 * Dialog that renames a friend in the roster, then asks MaxContactApp to redraw (77).
 */
public class MaxImAlias {
	private final Context mContext;
	private final IRoster mRoster;
	private final Contact mContact;

	public MaxImAlias(Context context, IRoster roster, Contact contact) {
		mContext = context;
		mRoster = roster;
		mContact = contact;
	}

	public Dialog create() {
		final EditText aliasText = new EditText(mContext);
		aliasText.setText(mContact.getName());
		return new AlertDialog.Builder(mContext).setTitle("备注名").setView(aliasText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The text is sent as typed, untrimmed and possibly empty. If
							// setContactName throws, the refresh message is never sent, because it
							// comes after the call.
							mRoster.setContactName(mContact.getJID(), aliasText.getText().toString());
							MaxContactApp.maxContactApp.getHandler().sendEmptyMessage(MaxContactApp.UPDATE_CONTACT_ALIAS);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).create();
	}
}
