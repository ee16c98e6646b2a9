/*
 * Top-level interface that IMService hands out, implemented by XmppFacade. login must succeed
 * before getRoster and getChatManager return anything but null, and before the presence calls,
 * which send on the current connection. Stub.asInterface returns the facade only for a binder in
 * this process.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elneren.project.im.service.PresenceAdapter;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IXmppFacade extends IInterface {
	/** Connects and logs in with the account in HBSystemInfo; true when logged in. */
	boolean login() throws RemoteException;

	IRoster getRoster() throws RemoteException;

	IChatManager getChatManager() throws RemoteException;

	/**
	 * Sends the wrapped Smack packet unchanged.
	 */
	void sendPresencePacket(PresenceAdapter presence) throws RemoteException;

	/** status 300 away, 400 busy, 500 online; net 1 Wi-Fi, 0 other. */
	void changeStatus(int status, String msg, int net) throws RemoteException;

	abstract static class Stub extends Binder implements IXmppFacade {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IXmppFacade";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IXmppFacade asInterface(IBinder obj) {
			return obj == null ? null : (IXmppFacade) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
