/*
 * Callback for chats opened by Smack, relayed by IMChatManager on Smack's thread; locally is true
 * for a chat created through createChat and false for one started by an incoming message. The Stub
 * attaches its descriptor so asInterface can return the local object.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IChatManagerListener extends IInterface {
	void chatCreated(IChat chat, boolean locally) throws RemoteException;

	abstract static class Stub extends Binder implements IChatManagerListener {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IChatManagerListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IChatManagerListener asInterface(IBinder obj) {
			return obj == null ? null : (IChatManagerListener) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
