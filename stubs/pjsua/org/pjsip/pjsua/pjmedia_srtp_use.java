package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): SRTP use. */
public enum pjmedia_srtp_use {
	/**
	 * Only DISABLED; pjmedia also has OPTIONAL and MANDATORY.
	 */
	PJMEDIA_SRTP_DISABLED
}
