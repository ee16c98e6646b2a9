/*
 * Owns the XMPP connection and the adapters built on it. login() tears down any old connection
 * first, and only after connect and authentication both succeed does it create RosterAdapter and
 * IMChatManager and call the loggedIn hook; logout() disconnects and clears all three. Both are
 * synchronized, so a login cannot interleave with a logout.
 */
package com.elneren.project.im.service;

import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.aidl.IChatManager;
import com.elneren.project.im.service.aidl.IRoster;
import com.elneren.project.im.service.aidl.IXmppFacade;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * The IM service's binder. login() connects with Smack to the IM server of HBSystemInfo (its
 * address without the "@" is both host and XMPP domain) without TLS, and logs in with the app's
 * account and password.
 */
public class XmppFacade extends IXmppFacade.Stub {
	private XMPPConnection mConnection;
	private RosterAdapter mRoster;
	private IMChatManager mChatManager;

	/** Called on the login thread with the new, logged-in connection. */
	protected void loggedIn(XMPPConnection connection) {
	}

	public synchronized boolean login() {
		// An authenticated connection is reused, so repeated calls don't reconnect.
		if (mConnection != null && mConnection.isAuthenticated())
			return true;
		logout();
		// Every '@' is removed, not only a leading one.
		String host = HBSystemInfo.GetImAddress().replace("@", "");
		ConnectionConfiguration config = new ConnectionConfiguration(host, HBSystemInfo.GetImPort(), host);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(HBSystemInfo.getAccount(), HBSystemInfo.getPassWord());
		} catch (Exception e) {
			e.printStackTrace();
			// The half-open connection is closed and the fields stay null from the logout above,
			// so getRoster and getChatManager return null.
			connection.disconnect();
			return false;
		}
		mConnection = connection;
		mRoster = new RosterAdapter(connection.getRoster());
		mChatManager = new IMChatManager(connection.getChatManager());
		loggedIn(connection);
		return true;
	}

	public synchronized void logout() {
		if (mConnection != null)
			mConnection.disconnect();
		mConnection = null;
		mRoster = null;
		mChatManager = null;
	}

	public IRoster getRoster() {
		// Null before the first successful login and after logout.
		return mRoster;
	}

	public IChatManager getChatManager() {
		return mChatManager;
	}

	public void sendPresencePacket(PresenceAdapter presence) {
		mConnection.sendPacket(presence.mPresence);
	}

	public void changeStatus(int status, String msg, int net) {
		// Any status other than 300 or 400, including 100 and 500, is sent as available. The text
		// gets a network suffix: "Lunch" with net 1 becomes "Lunch[net:wifi]", with any other net
		// "Lunch[net:gprs]"; priority is 0.
		Presence.Mode mode = status == 300 ? Presence.Mode.away : status == 400 ? Presence.Mode.dnd : Presence.Mode.available;
		mConnection.sendPacket(new Presence(Presence.Type.available, msg + (net == 1 ? "[net:wifi]" : "[net:gprs]"), 0, mode));
	}
}
