package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): the event of a call state change (always null here). */
public class pjsip_event {}
