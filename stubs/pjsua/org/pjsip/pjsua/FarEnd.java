package org.pjsip.pjsua;

/*
 * Part of the pjsua stand-in (see pjsua.java): the other side of the one call, driven by a run (a
 * test, the start command). Nothing goes on the wire.
 */
public class FarEnd {
	/** A call from number arrives: on_incoming_call, remote info <sip:number@sip.service.example>. */
	public static void call(String number) { pjsua.ring(number); }

	/** The outgoing call is answered: CONFIRMED, media ACTIVE. */
	public static void answer() { pjsua.at(pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200); }

	/** The outgoing call is refused with code: DISCONNECTED. */
	public static void refuse(int code) { pjsua.at(pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code); }

	/** The far end hangs up a talking call (BYE, 200) or gives up on one ringing here (CANCEL, 487). */
	public static void hangup() {
		pjsua.at(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200);
		pjsua.at(pjsip_inv_state.PJSIP_INV_STATE_INCOMING, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 487);
	}

	/** The request URI of the last outgoing INVITE. */
	public static String dialled() { return pjsua.incoming ? null : pjsua.remote; }
}
