/*
 * Declares the chat calls ChatAdapter implements, plus a Stub that registers itself under its
 * descriptor. asInterface finds only an object in this process through queryLocalInterface, so a
 * binder from another process yields null rather than a proxy.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.Message;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IChat extends IInterface {
	/**
	 * ChatAdapter throws RemoteException carrying Smack's message when the send fails.
	 */
	void sendMessage(Message message) throws RemoteException;

	void setOpen(boolean open) throws RemoteException;

	void addMessageListener(IMessageListener listener) throws RemoteException;

	Contact getParticipant() throws RemoteException;

	abstract static class Stub extends Binder implements IChat {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IChat";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IChat asInterface(IBinder obj) {
			return obj == null ? null : (IChat) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
