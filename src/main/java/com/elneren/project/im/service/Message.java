/*
 * Parcelable chat message exchanged through IChat and IMessageListener. Recipient and type are
 * fixed at construction; the body is set afterwards, and ChatAdapter fills mFrom for received
 * messages. writeToParcel and CREATOR keep the order to, type, body, from.
 */
package com.elneren.project.im.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message (type 200 = chat) with its body and sender.
 */
public class Message implements Parcelable {
	private final String mTo;
	private final int mType;
	private String mBody;
	String mFrom;

	public Message(String to, int type) {
		mTo = to;
		mType = type;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getFrom() {
		return mFrom;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTo);
		dest.writeInt(mType);
		dest.writeString(mBody);
		dest.writeString(mFrom);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			Message m = new Message(in.readString(), in.readInt());
			m.mBody = in.readString();
			m.mFrom = in.readString();
			return m;
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
