package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): stack settings; the stand-in keeps none. */
public class pjsua_config {
	private pj_str_t[] stun_srv = new pj_str_t[8];
	/**
	 * Only stun_srv is kept; real setters store every value.
	 */
	public void setCb(Object cb) {}
	public void setUser_agent(pj_str_t ua) {}
	public void setThread_cnt(int n) {}
	public void setUse_srtp(pjmedia_srtp_use use) {}
	public void setNameserver_count(int n) {}
	public void setStun_srv_cnt(int n) {}
	public pj_str_t[] getStun_srv() { return stun_srv; }
	public void setStun_srv(pj_str_t[] srv) { stun_srv = srv; }
}
