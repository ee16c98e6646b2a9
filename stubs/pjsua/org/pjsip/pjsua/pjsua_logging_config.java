package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): log settings; the stand-in keeps none. */
public class pjsua_logging_config {
	/**
	 * Ignored here; the real binding stores these settings.
	 */
	public void setConsole_level(int level) {}
	public void setLevel(int level) {}
	public void setMsg_logging(int on) {}
}
