/*
 * Builds a confirmation dialog whose message names the contact. The positive button calls
 * deleteContact on the roster given to the constructor, and the negative button only closes the
 * dialog. Each call to create() gives a new dialog bound to the same contact.
 */
package com.elneren.app.call;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.RemoteException;

import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.aidl.IRoster;

/**
 * Dialog that deletes a friend from the roster. The list is redrawn when the roster reports the
 * deletion (onEntriesDeleted, 44 to the handler the caller passes).
 */
public class MaxDeleteContact {
	private final Context mContext;
	private final IRoster mRoster;
	private final Contact mContact;

	public MaxDeleteContact(Context context, IRoster roster, Contact contact, Handler handler) {
		mContext = context;
		mRoster = roster;
		mContact = contact;
	}

	public Dialog create() {
		return new AlertDialog.Builder(mContext).setTitle("删除好友").setMessage("确定删除" + mContact.getName() + "吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A RemoteException is only printed. The dialog still closes and the
							// user sees no message.
							mRoster.deleteContact(mContact);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).create();
	}
}
