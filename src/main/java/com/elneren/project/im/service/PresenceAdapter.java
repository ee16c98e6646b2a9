/*
 * Wraps a Smack presence for roster listeners; status() maps it to the codes that Contact also
 * uses.
 */
package com.elneren.project.im.service;

import org.jivesoftware.smack.packet.Presence;

/**
 * A presence packet as the app sees it: its sender and status (see Contact).
 */
public class PresenceAdapter {
	final Presence mPresence;

	public PresenceAdapter(Presence presence) {
		mPresence = presence;
	}

	public String getFrom() {
		return mPresence.getFrom();
	}

	public int getStatus() {
		return status(mPresence);
	}

	static int status(Presence p) {
		// Any non-available type counts as offline (100); mode xa maps to 300 like away, and a
		// null mode gives 500.
		if (p.getType() != Presence.Type.available)
			return 100;
		if (p.getMode() == Presence.Mode.away || p.getMode() == Presence.Mode.xa)
			return 300;
		return p.getMode() == Presence.Mode.dnd ? 400 : 500;
	}
}
