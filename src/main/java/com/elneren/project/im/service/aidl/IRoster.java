/*
 * Roster calls implemented by RosterAdapter. getContact and getContactList return snapshots built
 * from the roster and current presence, while addContact returns a Contact made from its arguments
 * only; setContactName and deleteContact do nothing for a JID not on the roster. Stub.asInterface
 * finds only a local object.
 */
package com.elneren.project.im.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elneren.project.im.service.Contact;

import java.util.List;

/**
 * In-process binder interface of the IM service (AIDL shape, local calls only).
 */
public interface IRoster extends IInterface {
	/**
	 * Null when the JID has no roster entry.
	 */
	Contact getContact(String jid) throws RemoteException;

	/** Returns null when the server refuses the entry. */
	Contact addContact(String jid, String alias, String[] groups) throws RemoteException;

	void setContactName(String jid, String name) throws RemoteException;

	void deleteContact(Contact contact) throws RemoteException;

	List<String> getGroupsNames() throws RemoteException;

	List<Contact> getContactList() throws RemoteException;

	void addRosterListener(IIMRosterListener listener) throws RemoteException;

	abstract static class Stub extends Binder implements IRoster {
		private static final String DESCRIPTOR = "com.elneren.project.im.service.aidl.IRoster";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRoster asInterface(IBinder obj) {
			return obj == null ? null : (IRoster) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
