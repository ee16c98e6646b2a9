package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): media settings; the stand-in keeps none. */
public class pjsua_media_config {
	/**
	 * Ignored here; the real binding stores these settings.
	 */
	public void setChannel_count(int n) {}
	public void setHas_ioqueue(int on) {}
	public void setNo_vad(int on) {}
}
