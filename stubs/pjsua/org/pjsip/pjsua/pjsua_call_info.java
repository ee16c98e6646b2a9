package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): the call's state as pjsua.call_get_info fills it. */
public class pjsua_call_info {
	pjsip_inv_state state;
	pjsip_status_code last;
	pj_str_t remote;
	pjsua_call_media_status media;
	public pjsip_inv_state getState() { return state; }
	public pjsip_status_code getLast_status() { return last; }
	public pj_str_t getRemote_info() { return remote; }
	public pjsua_call_media_status getMedia_status() { return media; }
	/**
	 * Fixed at 1 here; the real binding reports the call's slot.
	 */
	public int getConf_slot() { return 1; }
}
