package org.pjsip.pjsua;

/* Part of the pjsua stand-in (see pjsua.java): a received SIP message (always null here). */
public class SWIGTYPE_p_pjsip_rx_data {}
