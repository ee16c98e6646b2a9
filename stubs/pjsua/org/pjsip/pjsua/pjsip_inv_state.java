package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): call states. */
public enum pjsip_inv_state {
	/**
	 * Lacks pjsip's EARLY and CONNECTING states, so calls go straight to CONFIRMED.
	 */
	PJSIP_INV_STATE_NULL, PJSIP_INV_STATE_CALLING, PJSIP_INV_STATE_INCOMING, PJSIP_INV_STATE_CONFIRMED, PJSIP_INV_STATE_DISCONNECTED
}
