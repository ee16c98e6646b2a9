package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): credentials; the stand-in's registrar checks none. */
public class pjsip_cred_info {
	/**
	 * These setters drop their argument, unlike pjsua, which stores the credentials.
	 */
	public void setRealm(pj_str_t realm) {}
	public void setUsername(pj_str_t user) {}
	public void setData_type(int type) {}
	public void setData(pj_str_t data) {}
}
