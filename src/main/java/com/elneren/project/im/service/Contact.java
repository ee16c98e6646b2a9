/*
 * Value object passed across the IM binder interfaces; RosterAdapter fills its package-private
 * groups, status and status message from the Smack roster. writeToParcel and CREATOR must write
 * and read the fields in the same order: JID, name, groups, status, message.
 */
package com.elneren.project.im.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A roster contact: bare JID, name (the JID's local part until set), groups, and presence as
 * status 100 offline / 300 away / 400 busy / 500 online with its status message.
 */
public class Contact implements Parcelable {
	private final String mJid;
	private String mName;
	final List<String> mGroups = new ArrayList<String>();
	int mStatus = 100;
	String mMsgState = "";

	public Contact(String jid) {
		mJid = jid;
		// The default name is the part before '@': for "bob@host" it is "bob"; a JID without '@'
		// is used whole.
		int at = jid.indexOf('@');
		mName = at < 0 ? jid : jid.substring(0, at);
	}

	public String getJID() {
		return mJid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/** A copy: callers add to it. */
	public List<String> getGroups() {
		return new ArrayList<String>(mGroups);
	}

	public int getStatus() {
		return mStatus;
	}

	public String getMsgState() {
		return mMsgState;
	}

	public Uri toUri() {
		return Uri.parse("xmpp:" + mJid);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJid);
		dest.writeString(mName);
		dest.writeStringList(mGroups);
		dest.writeInt(mStatus);
		dest.writeString(mMsgState);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			// The constructor recomputes the default name, which the next line overwrites with the
			// parceled one.
			Contact c = new Contact(in.readString());
			c.mName = in.readString();
			in.readStringList(c.mGroups);
			c.mStatus = in.readInt();
			c.mMsgState = in.readString();
			return c;
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
