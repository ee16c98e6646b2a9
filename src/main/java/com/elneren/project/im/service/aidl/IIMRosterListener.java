/*
 * Callback that RosterAdapter calls on Smack's thread for roster changes; each address list is a
 * fresh copy, so a listener may keep or change it. The Stub registers its descriptor so
 * asInterface can return the in-process object, and a binder from another process gives null.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elneren.project.im.service.PresenceAdapter;

import java.util.List;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IIMRosterListener extends IInterface {
	void onEntriesAdded(List<String> addresses) throws RemoteException;

	void onEntriesUpdated(List<String> addresses) throws RemoteException;

	void onEntriesDeleted(List<String> addresses) throws RemoteException;

	void onPresenceChanged(PresenceAdapter presence) throws RemoteException;

	abstract static class Stub extends Binder implements IIMRosterListener {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IIMRosterListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IIMRosterListener asInterface(IBinder obj) {
			return obj == null ? null : (IIMRosterListener) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
