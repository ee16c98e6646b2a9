/*
 * Declares the chat-manager calls IMChatManager implements. createChat returns the existing chat
 * for the contact's bare JID or opens one, and adds the given listener to it. The Stub's
 * asInterface returns only an object in this process, found through the descriptor attached in its
 * constructor.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elneren.project.im.service.Contact;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IChatManager extends IInterface {
	IChat createChat(Contact contact, IMessageListener listener) throws RemoteException;

	void addChatCreationListener(IChatManagerListener listener) throws RemoteException;

	abstract static class Stub extends Binder implements IChatManager {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IChatManager";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IChatManager asInterface(IBinder obj) {
			return obj == null ? null : (IChatManager) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
