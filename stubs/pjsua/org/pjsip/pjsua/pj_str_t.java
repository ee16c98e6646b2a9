package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): a pjsua string. */
public class pj_str_t {
	private final String ptr;
	/**
	 * Read-only here; the SWIG wrapper of pjsua's pj_str_t also sets ptr and slen.
	 */
	pj_str_t(String ptr) { this.ptr = ptr; }
	public String getPtr() { return ptr; }
}
