/*
 * Callback ChatAdapter invokes on Smack's thread for every incoming message that has a body,
 * passing itself as the chat so the listener can reply through it. The Stub attaches its
 * descriptor, which asInterface uses to return the object in this process.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elneren.project.im.service.Message;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IMessageListener extends IInterface {
	void processMessage(IChat chat, Message msg) throws RemoteException;

	void stateChanged(IChat chat) throws RemoteException;

	abstract static class Stub extends Binder implements IMessageListener {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IMessageListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMessageListener asInterface(IBinder obj) {
			return obj == null ? null : (IMessageListener) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
