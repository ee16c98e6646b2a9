package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): the account's registration status. */
public class pjsua_acc_info {
	pjsip_status_code status;
	/**
	 * Null until set; the real binding reads native data.
	 */
	public pjsip_status_code getStatus() { return status; }
}
