package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): the events the stack reports; override to hear them. */
public class Callback {
	/**
	 * Only four events here; pjsua's Callback has many more, such as on_pager.
	 */
	public void on_call_state(int call_id, pjsip_event e) {}
	public void on_incoming_call(int acc_id, int call_id, SWIGTYPE_p_pjsip_rx_data rdata) {}
	public void on_call_media_state(int call_id) {}
	public void on_reg_state(int acc_id) {}
}
