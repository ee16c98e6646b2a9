package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): a SIP status code; PJSIP_SC_OK is a singleton. */
public final class pjsip_status_code {
	public static final pjsip_status_code PJSIP_SC_OK = new pjsip_status_code(200);
	private final int value;
	private pjsip_status_code(int value) { this.value = value; }
	/**
	 * Only PJSIP_SC_OK is named and shared here; pjsip names a constant for each standard code.
	 */
	static pjsip_status_code of(int code) { return code == 200 ? PJSIP_SC_OK : new pjsip_status_code(code); }
	public int swigValue() { return value; }
}
