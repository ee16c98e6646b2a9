package org.pjsip.pjsua;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the pjsua SWIG binding (org.pjsip.pjsua over the native libuajni.so), with only the
 * members VoipService calls. Plain Java: it puts nothing on the wire. It keeps one account and
 * up to two calls (id 0, and id 1 for a call arriving while call 0 is up), answers each
 * registration with the registrar's code (200 unless FarEnd says otherwise), and fires the
 * Callback from its own thread as the states change. FarEnd plays the other side of the calls.
 */
public class pjsua implements pjsuaConstants {
	static final String HOST = "sip.service.example";
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "pjsua");
		t.setDaemon(true);
		return t;
	});
	static volatile Callback cb;
	static volatile int registrar = 200;
	static final Call[] calls = { new Call(), new Call() };

	static class Call {
		volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
		volatile pjsip_status_code last = pjsip_status_code.of(0);
		volatile pjsua_call_media_status media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
		volatile boolean incoming;
		volatile String remote;
	}

	/**
	 * Unlike pjsua_create, which starts fresh, this resets only the callback and call states;
	 * dtmf, each call's remote, status and media, and the registrar code carry over.
	 */
	public static int create() {
		cb = null;
		calls[0].state = calls[1].state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
		return PJ_SUCCESS;
	}
	public static void setCallbackObject(Callback callback) { cb = callback; }
	/**
	 * These defaults leave the config untouched, unlike pjsua, which fills in its defaults.
	 */
	public static void config_default(pjsua_config cfg) {}
	public static void logging_config_default(pjsua_logging_config cfg) {}
	public static void media_config_default(pjsua_media_config cfg) {}
	public static void transport_config_default(pjsua_transport_config cfg) {}
	public static void acc_config_default(pjsua_acc_config cfg) {}
	public static pj_str_t pj_str_copy(String s) { return new pj_str_t(s); }
	public static int csipsimple_init(pjsua_config c, pjsua_logging_config l, pjsua_media_config m) { return PJ_SUCCESS; }
	public static int csipsimple_destroy() { cb = null; return PJ_SUCCESS; }
	public static int transport_create(pjsip_transport_type_e type, pjsua_transport_config cfg, int[] id) {
		id[0] = 0;
		return PJ_SUCCESS;
	}
	public static int media_transports_create(pjsua_transport_config cfg) { return PJ_SUCCESS; }
	public static int start() { return PJ_SUCCESS; }
	public static void codec_set_priority(pj_str_t codec, short prio) {}
	/**
	 * Connects no audio; pjsua would link the two conference ports.
	 */
	public static void conf_connect(int src, int sink) {}
	static String dtmf = "";
	public static int send_dtmf_info(int call, pj_str_t digits) {
		dtmf += digits.getPtr();
		return PJ_SUCCESS;
	}

	/* The registrar answers every REGISTER, a removal included, 50 ms later. */
	public static int acc_add(pjsua_acc_config cfg, int isDefault, int[] id) {
		id[0] = 0;
		acc_set_registration(0, 1);
		return PJ_SUCCESS;
	}
	public static int acc_modify(int acc, pjsua_acc_config cfg) { return PJ_SUCCESS; }
	/**
	 * Does nothing here; pjsua removes the account.
	 */
	public static void acc_del(int acc) {}
	public static void acc_set_registration(int acc, int renew) {
		worker.schedule(() -> { if (cb != null) cb.on_reg_state(0); }, 50, TimeUnit.MILLISECONDS);
	}
	/**
	 * Sets only status, from the registrar code, for any account; pjsua fills in the whole info.
	 */
	public static int acc_get_info(int acc, pjsua_acc_info info) {
		info.status = pjsip_status_code.of(registrar);
		return PJ_SUCCESS;
	}

	/**
	 * The new call always takes id 0, even while call 0 is up, unlike pjsua, which picks a free
	 * slot.
	 */
	public static int call_make_call(int acc, pj_str_t uri, long options, Object userData, Object msgData, int[] id) {
		id[0] = 0;
		worker.execute(() -> {
			calls[0].incoming = false;
			calls[0].remote = uri.getPtr();
			change(0, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
		});
		return PJ_SUCCESS;
	}
	/* 200 takes the call (CONFIRMED, media ACTIVE); any other code ends it with that status. */
	public static int call_answer(int call, int code, pj_str_t reason, Object msgData) {
		at(call, pjsip_inv_state.PJSIP_INV_STATE_INCOMING, code == 200 ? pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
				: pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
		return PJ_SUCCESS;
	}
	/* Code 0 as pjsua picks it: 200 (BYE) on a confirmed call, 603 for a call ringing here, else 487. */
	public static void call_hangup(int call, int code, pj_str_t reason, Object msgData) {
		worker.execute(() -> {
			Call c = calls[call];
			if (c.state != pjsip_inv_state.PJSIP_INV_STATE_NULL)
				change(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code != 0 ? code
						: c.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? 200 : c.incoming ? 603 : 487);
		});
	}
	public static int call_get_info(int call, pjsua_call_info info) {
		Call c = calls[call];
		info.state = c.state;
		info.last = c.last;
		info.remote = new pj_str_t(c.remote);
		info.media = c.media;
		return PJ_SUCCESS;
	}
	public static pj_str_t call_dump(int call, int withMedia, String indent) {
		return new pj_str_t(indent + "call " + call + " " + calls[call].state + " " + calls[call].remote);
	}

	/* On the worker: when the call is in state from, move it to state to with the given status. */
	static void at(int call, pjsip_inv_state from, pjsip_inv_state to, int status) {
		worker.execute(() -> {
			if (calls[call].state == from)
				change(call, to, status);
		});
	}

	/* A new call takes id 0, or id 1 while call 0 is up. */
	static void ring(String number) {
		worker.execute(() -> {
			int id = calls[0].state == pjsip_inv_state.PJSIP_INV_STATE_NULL ? 0 : 1;
			Call c = calls[id];
			c.incoming = true;
			c.remote = "<sip:" + number + "@" + HOST + ">";
			c.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
			c.last = pjsip_status_code.of(0);
			if (cb != null)
				cb.on_incoming_call(0, id, null);
		});
	}

	private static void change(int call, pjsip_inv_state to, int status) {
		Call c = calls[call];
		c.state = to;
		c.last = pjsip_status_code.of(status);
		boolean confirmed = to == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
		c.media = confirmed ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
		if (cb != null) {
			cb.on_call_state(call, null);
			if (confirmed)
				cb.on_call_media_state(call);
		}
		if (to == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
			c.state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	}
}
