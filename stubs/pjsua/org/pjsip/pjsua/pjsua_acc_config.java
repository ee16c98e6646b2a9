package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): account settings; the stand-in keeps none. */
public class pjsua_acc_config {
	private final pjsip_cred_info cred_info = new pjsip_cred_info();
	/**
	 * Setters discard values here; the real binding stores them natively.
	 */
	public void setId(pj_str_t id) {}
	public void setReg_uri(pj_str_t uri) {}
	public void setReg_timeout(int seconds) {}
	public void setKa_interval(int seconds) {}
	public void setUse_srtp(pjmedia_srtp_use use) {}
	public void setProxy_cnt(int n) {}
	public void setTransport_id(int id) {}
	public void setCred_count(int n) {}
	public pjsip_cred_info getCred_info() { return cred_info; }
}
