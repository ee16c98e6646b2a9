package org.pjsip.pjsua;

/*
 * Part of the pjsua stand-in (see pjsua.java): the registrar and the other side of the calls,
 * driven by a run (a test, the start command). Nothing goes on the wire.
 */
public class FarEnd {
	/** The registrar answers each later REGISTER with code (200 accepts). */
	public static void registrar(int code) { pjsua.registrar = code; }

	/**
	 * A call from number arrives: on_incoming_call, remote info <sip:number@sip.service.example>;
	 * call id 0, or 1 while call 0 is up.
	 */
	public static void call(String number) { pjsua.ring(number); }

	/** The outgoing call is answered: CONFIRMED, media ACTIVE. */
	public static void answer() { pjsua.at(0, pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200); }

	/** The outgoing call is refused with code: DISCONNECTED. */
	public static void refuse(int code) { pjsua.at(0, pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code); }

	/** The far end hangs up a talking call (BYE, 200) or gives up on one ringing here (CANCEL, 487). */
	public static void hangup() {
		pjsua.at(0, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200);
		pjsua.at(0, pjsip_inv_state.PJSIP_INV_STATE_INCOMING, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 487);
	}

	/** The request URI of the last outgoing INVITE. */
	public static String dialled() { return pjsua.calls[0].incoming ? null : pjsua.calls[0].remote; }

	/** The DTMF digits received by SIP INFO so far. */
	public static String dtmf() { return pjsua.dtmf; }

	/** No call is up. */
	public static boolean idle() {
		return pjsua.calls[0].state == pjsip_inv_state.PJSIP_INV_STATE_NULL && pjsua.calls[1].state == pjsip_inv_state.PJSIP_INV_STATE_NULL;
	}

	/** The last SIP status of call id (0 or 1), e.g. what an incoming call was answered with. */
	public static int status(int id) { return pjsua.calls[id].last.swigValue(); }
}
