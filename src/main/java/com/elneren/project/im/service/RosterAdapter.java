/*
 * Exposes the Smack roster as IRoster: queries build Contact values from roster entries plus the
 * roster's current presence for each user, and edits go straight to Smack. One RosterListener
 * registered in the constructor relays Smack's entry and presence events to every
 * IIMRosterListener added with addRosterListener, copying the address collections into lists and
 * wrapping presences in PresenceAdapter.
 */
package com.elneren.project.im.service;

import android.os.RemoteException;

import com.elneren.project.im.service.aidl.IIMRosterListener;
import com.elneren.project.im.service.aidl.IRoster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * The logged-in account's Smack roster behind IRoster. Smack's roster events are passed on to
 * the registered listeners on Smack's thread.
 */
public class RosterAdapter extends IRoster.Stub {
	private final Roster mRoster;
	/**
	 * Copy-on-write so events from Smack's thread can iterate it while another thread adds a
	 * listener.
	 */
	private final List<IIMRosterListener> mListeners = new CopyOnWriteArrayList<IIMRosterListener>();

	public RosterAdapter(Roster roster) {
		mRoster = roster;
		roster.addRosterListener(new RosterListener() {
			public void entriesAdded(Collection<String> addresses) {
				try {
					for (IIMRosterListener l : mListeners)
						l.onEntriesAdded(new ArrayList<String>(addresses));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void entriesUpdated(Collection<String> addresses) {
				try {
					for (IIMRosterListener l : mListeners)
						l.onEntriesUpdated(new ArrayList<String>(addresses));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void entriesDeleted(Collection<String> addresses) {
				try {
					for (IIMRosterListener l : mListeners)
						l.onEntriesDeleted(new ArrayList<String>(addresses));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void presenceChanged(Presence presence) {
				try {
					for (IIMRosterListener l : mListeners)
						l.onPresenceChanged(new PresenceAdapter(presence));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a full Contact: the name falls back to the JID's local part when the entry has none,
	 * groups come from the entry, and status and status message from Roster.getPresence; a
	 * presence without status text gives an empty message.
	 */
	private Contact contact(RosterEntry entry) {
		Contact c = new Contact(entry.getUser());
		if (entry.getName() != null)
			c.setName(entry.getName());
		for (RosterGroup g : entry.getGroups())
			c.mGroups.add(g.getName());
		Presence p = mRoster.getPresence(entry.getUser());
		c.mStatus = PresenceAdapter.status(p);
		c.mMsgState = p.getStatus() == null ? "" : p.getStatus();
		return c;
	}

	public Contact getContact(String jid) {
		RosterEntry entry = mRoster.getEntry(jid);
		// Null when the JID has no roster entry.
		return entry == null ? null : contact(entry);
	}

	public Contact addContact(String jid, String alias, String[] groups) {
		try {
			mRoster.createEntry(jid, alias, groups);
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		// Built from the arguments rather than the roster, so groups stay empty and status stays
		// offline (100) until a roster query or event brings the real data.
		Contact c = new Contact(jid);
		if (alias != null)
			c.setName(alias);
		return c;
	}

	public void setContactName(String jid, String name) {
		RosterEntry entry = mRoster.getEntry(jid);
		// An unknown JID is ignored without error.
		if (entry != null)
			entry.setName(name);
	}

	public void deleteContact(Contact contact) throws RemoteException {
		RosterEntry entry = mRoster.getEntry(contact.getJID());
		try {
			// A JID not on the roster does nothing; a server error is rethrown as RemoteException
			// with Smack's message.
			if (entry != null)
				mRoster.removeEntry(entry);
		} catch (XMPPException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public List<String> getGroupsNames() {
		List<String> names = new ArrayList<String>();
		for (RosterGroup g : mRoster.getGroups())
			names.add(g.getName());
		return names;
	}

	public List<Contact> getContactList() {
		List<Contact> list = new ArrayList<Contact>();
		for (RosterEntry entry : mRoster.getEntries())
			list.add(contact(mRoster.getEntry(entry.getUser())));
		return list;
	}

	public void addRosterListener(IIMRosterListener listener) {
		mListeners.add(listener);
	}
}
