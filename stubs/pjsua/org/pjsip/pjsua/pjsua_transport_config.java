package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): transport settings; the stand-in opens no port. */
public class pjsua_transport_config {
	/**
	 * Ignored here; the real binding stores the port.
	 */
	public void setPort(int port) {}
}
