/*
 * Shared fixture for the IM tests. Static state holds A's own server connection and every far
 * connection opened, so end can drop them all. Tests call setUp, then far and start as needed,
 * then end. start relies on A's password being 111111, which far's password rule also gives A.
 */
package com.elneren.app.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneren.app.TalkMain;
import com.elneren.app.main.HBMainScreen;
import com.elneren.db.conf.HBSystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;

import stubs.host.Host;

/**
 * The app started as seed account A on a phone with three contacts, and the other seed accounts
 * (B 小李, C 小张) as far ends on the XMPP server.
 */
class Session {
	static final String A = "10000001", B = "10000002", C = "10000003", AT = "@im.chat.example";
	/** A logged in from elsewhere; setUp empties its roster (the server keeps rosters across runs). */
	static XMPPConnection a;
	/**
	 * Every connection far opens, kept so end can disconnect it.
	 */
	private static final List<XMPPConnection> far = new ArrayList<XMPPConnection>();

	/** A seed account (its password is its last digit six times) logged in from elsewhere. */
	static XMPPConnection far(String user) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration("im.chat.example", 5222, "im.chat.example");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(cc);
		x.connect();
		// The password is the account's last digit repeated six times, so 10000001 gives 111111.
		// The resource name far keeps these logins apart from the app's.
		x.login(user, user.substring(7).repeat(6), "far");
		far.add(x);
		return x;
	}

	static void setUp() throws Exception {
		// Host.setUp runs first so the address book is fresh before the three contacts are added.
		Host.setUp();
		Host.contacts.add("小李", "13900000002");
		Host.contacts.add("Wang Wu", "13800000003");
		Host.contacts.add("张三", "13700000001", "13700000002");
		a = far(A);
		// The server keeps rosters between runs, so every entry is removed before the app starts.
		for (RosterEntry e : a.getRoster().getEntries())
			a.getRoster().removeEntry(e);
	}

	static HBMainScreen start() {
		HBSystemInfo.setAccount(A);
		HBSystemInfo.setPassWord("111111");
		Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		// The main screen is the first activity TalkMain leads to.
		return (HBMainScreen) Host.next();
	}

	/** The contacts tab, the main screen's child. */
	static MaxContactApp tab(HBMainScreen main) {
		return (MaxContactApp) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The Intent of the next Activity the app started, not built (a call screen would call). */
	static Intent started() {
		final Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(Host.app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The view showing exactly this text under root, or null. */
	static TextView text(View root, String text) {
		// Matches on the exact full text, depth first in child order, and returns the first hit.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = text(((ViewGroup) root).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	static void touch(View v, int action) {
		// A single event at (1,1) at time zero. Tests send ACTION_UP to act as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/** Ends the far ends and the app's IM connection, as the phone's process ends. */
	static void end() {
		for (XMPPConnection x : far)
			x.disconnect();
		// Clearing the list stops a later test from disconnecting these connections again.
		far.clear();
		// The app's connection exists only after the contacts tab has been created.
		if (MaxContactApp.maxContactApp != null && MaxContactApp.maxContactApp.getConnection() != null)
			MaxContactApp.maxContactApp.getConnection().disconnect();
	}
}
