package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): the binding's constants. */
public interface pjsuaConstants {
	int PJ_SUCCESS = 0;
	int PJ_TRUE = 1;
	int PJ_FALSE = 0;
	Object WRAPPER_CALLBACK_STRUCT = new Object();
}
