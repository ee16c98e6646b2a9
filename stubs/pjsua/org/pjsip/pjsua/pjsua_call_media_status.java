package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): media states of a call. */
public enum pjsua_call_media_status {
	PJSUA_CALL_MEDIA_NONE, PJSUA_CALL_MEDIA_ACTIVE, PJSUA_CALL_MEDIA_REMOTE_HOLD
}
