package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): transport types. */
public enum pjsip_transport_type_e {
	/**
	 * Only UDP; pjsip also has TCP and TLS, among others.
	 */
	PJSIP_TRANSPORT_UDP
}
