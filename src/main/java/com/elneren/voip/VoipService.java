/*
 * Runs a SIP voice-calling engine inside an Android Service by loading the native pjsua JNI
 * library from the app's lib folder and exposing it through the IPjInterface binder. Clients start
 * the stack with a STUN server, configure one account, then dial, answer, reject, hang up or send
 * DTMF. Each binder call returns 0 or a negative error code that getErrorInfo turns into text.
 * Native callbacks arrive through PjsuaCallback, update the shared regState, callState and
 * sipCallId fields, and are reported as broadcasts with action SipConst.SIP_MSG_INTENT_FILTER.
 * onSetUser refuses to run until onStartPjsua has succeeded, and onCallOut refuses to run until an
 * account exists.
 */
package com.elneren.voip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elneren.app.call.HBInCallActivity;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.tools.HBContactManage;
import com.elneren.pjsvc.IPjInterface;
import com.elneren.services.http.Net;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjmedia_srtp_use;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsip_transport_type_e;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_call_info;
import org.pjsip.pjsua.pjsua_call_media_status;
import org.pjsip.pjsua.pjsua_config;
import org.pjsip.pjsua.pjsua_logging_config;
import org.pjsip.pjsua.pjsua_media_config;
import org.pjsip.pjsua.pjsua_transport_config;

/**
 * The service tracks at most one account (sipUserId) and one call (sipCallId) at a time, and every
 * call operation acts on that single tracked call.
 */
public class VoipService extends Service {
    // user state
    enum RegState {
        /**
         * online is set as soon as registration is requested, not when the server confirms it;
         * onRegistState switches it to offline when the server reply is not 200.
         */
        offline, online };
    // call state
    enum CallState {
        /**
         * Transitions: idle to outgoing in onCallOut, idle to incoming in onCallIn, then to
         * talking on answer or CONFIRMED, and back to idle on reject, hangup, NULL or
         * DISCONNECTED.
         */
        idle, outgoing, incoming, talking };
    // error code type
    static final int success = 0;
    /**
     * Each code's negation indexes errString, so the table order must follow these values:
     * network_invalid is -10, which reads errString[10], "Network not ready".
     */
    static final int parameter_invalid = -1;
    static final int pjsua_load_error = -2;
    static final int service_not_bind = -3;
    static final int pjsua_init_error = -4;
    static final int pjsua_not_init = -5;
    static final int user_not_config = -6;
    static final int state_conflict = -7;
    static final int state_in_busy = -8;
    static final int internal_error = -9;
    static final int network_invalid = -10;
    // error code table
    static String[] errString = {
        "Unknown",
        "Parameter invalid",
        "Library not loaded",
        "Service not binded",
        "Library initial error",
        "Library not ready",
        "User not configured",
        "State Conflict",
        "User state is busy",
        "Internal Error",
        "Network not ready"
    };
    

    // log info
    static final String moduleName = "ua.service";
    
    // for msg input
    static final int dialTagId = 0;
    static final int answerTagId = 1;

    /**
     * Lower bound of the random port search; getPortAvailable raises it by one after each probe,
     * so later searches start higher. It is static, so every instance in the process shares it.
     */
    static int portBaseNumber = 10240;
    /**
     * Server port written into every SIP URI that onSetUser and onCallOut build; onStartPjsua
     * replaces it on every call.
     */
    static int sipPort = 8080;
    /**
     * Set only after System.load succeeds; while it stays false, onBind stops the service and
     * returns no binder.
     */
    private boolean libraryLoaded = false;
    /**
     * True only after pjsua.start succeeds and false again after onStopPjsua, so partial start
     * failures leave it false.
     */
    private boolean initialValid = false;
    private RegState regState = RegState.offline;
    private CallState callState = CallState.idle;
    /**
     * One-element array used as the out parameter of transport_create; onSetUser binds the account
     * to the transport id it holds.
     */
    private int[] sipTptId = new int[1];
    /**
     * Null until acc_add succeeds and null again after onRemoveUser; most call operations return
     * user_not_config while it is null.
     */
    private Integer sipUserId = null;
    /**
     * Id of the tracked call, set by onCallOut or onCallIn and cleared whenever callState returns
     * to idle.
     */
    private Integer sipCallId = null;
    private ServiceBinder serviceBinder = null;
    private PjsuaCallback pjsuaCallback = null;

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.i("VoipService","-------> service on create");
            
        if (libraryLoaded) {
            Log.d(moduleName, "library already loaded");
        } else {
            // The library is looked up beside the files folder, e.g. the parent of getFilesDir()
            // plus "lib/libuajni.so".
            final String path = getFilesDir().getParent();
            final String name = "lib" + File.separator + "libuajni.so";
            final File lib = new File(path, name);
            // If the file is absent nothing is logged and libraryLoaded stays false, so the first
            // bind stops the service.
            if (lib.exists()) {
                try {
                    System.load(lib.getAbsolutePath());
                } catch (java.lang.UnsatisfiedLinkError ex) {
                    Log.e(moduleName, "library link error");
                    return;
                } catch (Exception ex) {
                    Log.e(moduleName, "library load error");
                    return;
                }

                // The binder and callback are created only after a successful load, so onBind
                // hands out a binder only when the native library is present.
                serviceBinder = new ServiceBinder();
                pjsuaCallback = new PjsuaCallback();
                libraryLoaded = true;
            }
        }
    }

    @Override
    public void onStart(Intent intent, int arg) {
    	Log.i("VoipService","-------> service on start");
        super.onStart(intent, arg);
    }

    @Override
    public void onDestroy() {
        // Ends any call, unregisters and destroys the stack if it was started; the callback is
        // dropped only after that teardown.
        onStopPjsua();
    	
        pjsuaCallback = null;

        Log.i("VoipService","--------> stop working...");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("VoipService","------->service on bind");
        IBinder binder = null;
        // A null binder gives the client no connection, and stopSelf ends the service.
        if (!libraryLoaded) {
            Log.e(moduleName, "library not loaded");
            
            stopSelf();
        }
        else
        {
            binder = serviceBinder;
        }
        
        return binder;
    }

    @Override
    public boolean onUnbind(Intent arg0) {
       Log.i("VoipService","--------> service on unbind");
       // Returning true asks the system to call onRebind when a client binds again; onRebind keeps
       // the default behaviour here.
       return true;
    }
    
    // generic private function
    private boolean isUserOnline() {
        return !regState.equals(RegState.offline);
    }

    private boolean isUserInCall() {
        return !callState.equals(CallState.idle);
    }

    /**
     * Probes a UDP port by binding a socket to it and closing it at once; a bind failure is taken
     * to mean the port is in use.
     */
    private boolean isPortAvailable(int portNumber) {
        boolean portBusy = false;

        try {
            DatagramSocket socket = new DatagramSocket(portNumber);
            socket.close();
        } catch (IOException ex) {
            portBusy = true;
        }

        return !portBusy;
    }

    /**
     * Picks a random port in portBaseNumber to portBaseNumber+9999 until one is free. With base
     * 10240 and nextInt returning 500, it tries 10740 and leaves the base at 10241.
     */
    private int getPortAvailable() {
        boolean portOK = false;
        int testPort = 0;

        Random rand = new Random();
        while (!portOK) {
            testPort = portBaseNumber + rand.nextInt(10000);            
            portOK = isPortAvailable(testPort);
            portBaseNumber++;
        }
        
        return testPort;
    }
    
    // pjsua function
    private int onStartPjsua(String stunServerAddr, int port) {
        int result = 0;
    	sipPort = port;
        if (!isConnected()) {
            Log.e(moduleName, "network is not ready");
            return network_invalid;
        }
        
        if (null == stunServerAddr) {
            Log.e(moduleName, "stun addr is null");
            return parameter_invalid;
        }
        
        // When the stack is already running, the new STUN address is not applied and success is
        // returned.
        if (initialValid) {
            Log.d(moduleName, "library already started");
            return success;
        }

        // create pjsua stack
        result = pjsua.create();
        if (result != pjsuaConstants.PJ_SUCCESS) {
            Log.e(moduleName, "ua create error: " + result);
            return pjsua_init_error;
        }

        // The Java callback object is registered before init, which receives
        // WRAPPER_CALLBACK_STRUCT through cfg so that native events are routed to PjsuaCallback.
        pjsua.setCallbackObject(pjsuaCallback);

        // init configuration
        pjsua_config cfg = new pjsua_config();
        pjsua_logging_config logCfg = new pjsua_logging_config();
        pjsua_media_config mediaCfg = new pjsua_media_config();

        pjsua.config_default(cfg);
        cfg.setCb(pjsuaConstants.WRAPPER_CALLBACK_STRUCT);
        cfg.setUser_agent(pjsua.pj_str_copy("a.1.0"));
        cfg.setThread_cnt(1);
        cfg.setUse_srtp(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
        cfg.setNameserver_count(0);
        // use nat
        cfg.setStun_srv_cnt(1);
        pj_str_t[] stunServers = cfg.getStun_srv();
        stunServers[0] = pjsua.pj_str_copy(stunServerAddr);
        cfg.setStun_srv(stunServers);

        pjsua.logging_config_default(logCfg);
        // Console level 4, log level 5, and full SIP message logging.
        logCfg.setConsole_level(4);
        logCfg.setLevel(5);
        logCfg.setMsg_logging(pjsuaConstants.PJ_TRUE);

        pjsua.media_config_default(mediaCfg);
        // Mono audio with voice activity detection turned off.
        mediaCfg.setChannel_count(1);
        mediaCfg.setHas_ioqueue(1);
        mediaCfg.setNo_vad(1);

        result = pjsua.csipsimple_init(cfg, logCfg, mediaCfg);
        if (result != pjsuaConstants.PJ_SUCCESS) {
            Log.e(moduleName, "ua init error: " + result);
            pjsua.csipsimple_destroy();
            return pjsua_init_error;
        }

        // create sip transport
        pjsua_transport_config tptCfg = new pjsua_transport_config();

        pjsua.transport_config_default(tptCfg);
        // The SIP transport listens on a random free local port; transport_create writes its id
        // into sipTptId[0].
        tptCfg.setPort(getPortAvailable());
        result = pjsua.transport_create(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, tptCfg, sipTptId);
        if (result != pjsuaConstants.PJ_SUCCESS) {
        	Log.e(moduleName, "udp create error: " + result);
            pjsua.csipsimple_destroy();
            return pjsua_init_error;
        }
        // create rtp/rtcp transport
        pjsua_transport_config rtpCfg = new pjsua_transport_config();
        pjsua.transport_config_default(rtpCfg);
        // Media transports get a separately probed random port as their base.
        rtpCfg.setPort(getPortAvailable());
        result = pjsua.media_transports_create(rtpCfg);
        if (result != pjsuaConstants.PJ_SUCCESS) {
        	Log.e(moduleName, "rtp create error: " + result);
            pjsua.csipsimple_destroy();
            return pjsua_init_error;
        }

        // start stack
        result = pjsua.start();
        if (result != pjsua.PJ_SUCCESS) {
            Log.e(moduleName, "ua start error: " + result);
            pjsua.csipsimple_destroy();
            return pjsua_init_error;
        }

        initialValid = true;
        Log.v(moduleName, "library started");
    	return success;
    }

    /**
     * The order matters: the call is hung up and the account unregistered through the running
     * stack before it is destroyed.
     */
    private void onStopPjsua() {
        // stop stack
        if (!initialValid) {
            Log.d(moduleName, "library already stoped");
            return;
        }

        // hang up call if still in use
        if (isUserInCall())
            onHangup();

        // unregister from server if still online
        if (isUserOnline())
            unregister();

        // destroy library
        pjsua.csipsimple_destroy();

        initialValid = false;
        Log.v(moduleName, "library stoped");
    }
    
    private int onSetUser(String userName, String password, String serverAddr) {
        int result = 0;

        if (!isConnected()) {
            Log.e(moduleName, "network is not ready");
            return network_invalid;
        }
        
        if (null == userName || null == password) {
            Log.e(moduleName, "setUser param is null");
            return parameter_invalid;
        }
        
        if (!initialValid) {
            Log.e(moduleName, "library not started");
            return pjsua_not_init;
        }
        
        if (isUserInCall()) {
            Log.e(moduleName, "user still in talking");
            return state_in_busy;
        }
        
        // set account info
        pjsua_acc_config cfg = new pjsua_acc_config();

        pjsua.acc_config_default(cfg);
        cfg.setId(pjsua.pj_str_copy("sip:" + userName + "@" + serverAddr + ":" + sipPort));

        cfg.setReg_uri(pjsua.pj_str_copy("sip:" + serverAddr + ":" + sipPort));
        // Registration expires after 7200 seconds; keep-alive packets go every 55 seconds.
        cfg.setReg_timeout(7200);
        cfg.setKa_interval(55);
        cfg.setUse_srtp(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
        cfg.setProxy_cnt(0);
        // Ties the account to the UDP transport created in onStartPjsua.
        cfg.setTransport_id(sipTptId[0]);

        cfg.setCred_count(1);
        pjsip_cred_info cred_info = cfg.getCred_info();

        // The realm is the server address, and data type 0 is pjsip's plain-text password type.
        cred_info.setRealm(pjsua.pj_str_copy(serverAddr));
        cred_info.setUsername(pjsua.pj_str_copy(userName));
        cred_info.setData_type(0);
        cred_info.setData(pjsua.pj_str_copy(password));

        // An existing account is unregistered, modified and registered again. A new account is
        // added as non-default (PJ_FALSE) and marked online at once; onRegistState corrects this
        // if the server does not answer 200.
        if (null != sipUserId) {
            if (isUserOnline())
                unregister();
            result = pjsua.acc_modify(sipUserId, cfg);
            if (result != pjsua.PJ_SUCCESS) {
                Log.e(moduleName, "modify user info error: " + result);
                return internal_error;
            }

            register();
        } else {
            int[] userId = new int[1];

            result = pjsua.acc_add(cfg,pjsuaConstants.PJ_FALSE, userId);
            if (result != pjsua.PJ_SUCCESS) {
                Log.e(moduleName, "set user info error: " + result);
                return internal_error;
            }
            sipUserId = new Integer(userId[0]);
            regState = RegState.online;
        }

        Log.v(moduleName, "set user:" + userName);
        return success;
    }

    /**
     * Refuses while a call is active and unregisters before deleting, so the account is removed
     * from the server before it is removed locally.
     */
    private int onRemoveUser() {
        if (null == sipUserId) {
            Log.e(moduleName, "non user at all");
            return user_not_config;
        }
        
        if (isUserInCall()) {
            Log.e(moduleName, "user still in talking");
            return state_in_busy;
        }

        if (isUserOnline())
            unregister();
        
        pjsua.acc_del(sipUserId);
        sipUserId = null;
        Log.v(moduleName, "remove user");
        return success;
    }
    
    /**
     * A 200 reply keeps the current local state, so a 200 that answers an unregister is reported
     * as "offline". Any other status forces offline. The result goes out as a "regist-event"
     * broadcast.
     */
    private void onRegistState(int acc_id) {
        String event;
        pjsua_acc_info userInfo = new pjsua_acc_info();

        int result = pjsua.acc_get_info(acc_id, userInfo);
        if (result != pjsuaConstants.PJ_SUCCESS) {
            Log.e(moduleName, "get user info error: " + result);
            return;
        }

        if (userInfo.getStatus().equals(pjsip_status_code.PJSIP_SC_OK)) {
            if (regState == RegState.online)
                event = "online";
            else
                event = "offline";
        }
        else {
            regState = RegState.offline;
            event = "offline";
        }
        
        Intent intent = new Intent();
        intent.setAction(SipConst.SIP_MSG_INTENT_FILTER);
    	intent.putExtra("type", "regist-event");
    	intent.putExtra("event", event);
    	sendBroadcast(intent);

        Log.v(moduleName, "send regist intent: " + event);
    }

    /**
     * Marks the user online as soon as registration is requested; the server's answer arrives
     * later through onRegistState.
     */
    private void register() {
        if (null != sipUserId) {
            pjsua.acc_set_registration(sipUserId, 1);
            regState = RegState.online;
            Log.v(moduleName, "send register message");
        }
    }

    private void unregister() {
        if (null != sipUserId) {
            pjsua.acc_set_registration(sipUserId, 0);
            regState = RegState.offline;
            Log.v(moduleName, "send unregister message");
        }
    }
    
    private int onCallOut(String calleeName, String serverAddr) {
        int result = 0;

        if (!isConnected()) {
            Log.e(moduleName, "network is not ready");
            return network_invalid;
        }

        if (null == sipUserId) {
            Log.e(moduleName, "user id is null");
            return user_not_config;
        }
        
        if (!isUserOnline()) {
            Log.e(moduleName, "user not online");
            return state_conflict;
        }
        
        if (isUserInCall()) {
            Log.e(moduleName, "user still in talking");
            return state_in_busy;
        }

        if (Net.isWifi()) {
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMU/8000/1"), (short)130);
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMA/8000/1"), (short)120);
            pjsua.codec_set_priority(pjsua.pj_str_copy("GSM/8000/1"), (short)0);
        }
        else {
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMU/8000/1"), (short)130);
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMA/8000/1"), (short)120);
            pjsua.codec_set_priority(pjsua.pj_str_copy("GSM/8000/1"), (short)0);
        }

        String calleeUri = "sip:" + calleeName + "@" + serverAddr + ":" + sipPort;
        pj_str_t uri = pjsua.pj_str_copy(calleeUri);
        int[] callId = new int[1];
        result = pjsua.call_make_call(sipUserId,uri,0, null, null, callId);
        if (result != pjsua.PJ_SUCCESS) {
            Log.e(moduleName, "make call error:" + result);
            return internal_error;
        }
        sipCallId = new Integer(callId[0]);
        // Stays outgoing until onCallState sees CONFIRMED (talking) or DISCONNECTED (idle).
        callState = CallState.outgoing;

        Log.v(moduleName, "make call: " + sipCallId);
        return success;
    }

    /**
     * Answers the tracked incoming call with 200 and sets talking locally, without waiting for the
     * CONFIRMED callback.
     */
    private int onAnswer() {
        int result = 0;

        if (null == sipUserId) {
            Log.e(moduleName, "user id is null");
            return user_not_config;
        }
        
        if (callState != CallState.incoming) {
            Log.e(moduleName, "no incoming call");
            return state_conflict;
        }

        if (Net.isWifi()) {
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMU/8000/1"), (short)130);
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMA/8000/1"), (short)120);
            pjsua.codec_set_priority(pjsua.pj_str_copy("GSM/8000/1"), (short)0);
        }
        else {
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMU/8000/1"), (short)130);
            pjsua.codec_set_priority(pjsua.pj_str_copy("PCMA/8000/1"), (short)120);
            pjsua.codec_set_priority(pjsua.pj_str_copy("GSM/8000/1"), (short)0);
        }

        result = pjsua.call_answer(sipCallId, 200, null, null);
        if (result != pjsua.PJ_SUCCESS) {
            Log.e(moduleName, "call answer error: " + result);
            return internal_error;
        }

        Log.v(moduleName, "answer call: " + sipCallId);
        callState = CallState.talking;
        return success;
    }

    private int onReject() {
        int result = 0;

        if (null == sipUserId) {
            Log.e(moduleName, "user id is null");
            return user_not_config;
        }
        
        if (callState != CallState.incoming) {
            Log.e(moduleName, "no incoming call");
            return state_conflict;
        }

        // Declines with status 406 and clears the tracked call at once.
        result = pjsua.call_answer(sipCallId,406,null,null);
        if (result != pjsua.PJ_SUCCESS) {
        	 Log.e(moduleName, "call reject error: " + result);
            return internal_error;
        }
        
        Log.v(moduleName, "reject call: " + sipCallId);
        callState = CallState.idle;
        sipCallId = null;
        return success;
    }

    /**
     * Called from onCallState for a new incoming call. A user who is offline answers 480, a user
     * already in a call answers 486, and otherwise the call becomes the tracked incoming call.
     */
    private int onCallIn(int call_id) {
        if (!isUserOnline()) {
            Log.e(moduleName, "user not online");
            pjsua.call_answer(call_id, 480,null, null);
            return state_conflict;
        }
        
        if (isUserInCall()) {
            Log.e(moduleName, "user still in talking");
            pjsua.call_answer(call_id, 486,null, null);
            return state_in_busy;
        }

        sipCallId = new Integer(call_id);
        callState = CallState.incoming;

        return success;
    }

    /**
     * Status 0 lets pjsua choose the hangup code.
     */
    private int onHangup() {
        if (null == sipUserId) {
            Log.e(moduleName, "user id is null");
            return user_not_config;
        }
        
        if (!isUserInCall()) {
            Log.e(moduleName, "non call at all");
            return state_conflict;
        }

        pjsua.call_hangup(sipCallId, 0, null, null);
        
        Log.v(moduleName, "hangup call: " + sipCallId);
        // State is cleared right away, so the later DISCONNECTED callback for this call passes the
        // sipCallId filter and broadcasts idle again with the release code.
        sipCallId = null;
        callState = CallState.idle;

        return success;
    }

    /**
     * Maps the SIP code carried in the broadcast "code" extra to a user-facing message. Any
     * unlisted code, including the 0 sent with non-idle events, falls to the generic message.
     */
    public static String getCallReleaseReason(int code) {
    	String reason;
    	
    	switch(code) {
    	case 402:
    		reason = "余额不足，请及时充值";
    		break;
    	case 403:
    		reason = "账号暂时无法进行语音业务";
    		break;
    	case 404:
    		reason = "被叫不可达，请按拨号规则检查号码格式";
    		break;
    	case 405:
    		reason = "该业务请求暂不支持";
    		break;
    	case 406:
    		reason = "请检查业务账号是否输入正确，并请重新登录";
    		break;
    	case 407:
    		reason = "业务故障，请重试或和客服联系";
    		break;
    	case 408:
    		reason = "请求超时，请重拨";
    		break;
    	case 484:
    		reason = "请检查输入的号码格式，并重新输入";
    		break;
    	case 487:
    		reason = "呼叫已取消";
    		break;
    	case 519:
    		reason ="你无权呼叫此号码!";
    		break;
    	case 603:
    		reason = "呼叫被拒绝";
    		break;
    	default:
    		reason = "系统故障，请重试或和客服联系";
    		break;
    	}
    	
    	return reason;    	
    }
    
    /**
     * Translates a pjsua call state into callState changes and a "call-event" broadcast. The
     * callEvent argument is not read, so on_incoming_call can pass null.
     */
    private void onCallState(int call_id, pjsip_event callEvent) {
        int result = 0;
        String event = null;
        String callee = null;
        int releaseCode = 0;
        pjsua_call_info info = new pjsua_call_info();

        result = pjsua.call_get_info(call_id, info);
        if (result != pjsua.PJ_SUCCESS) {
            Log.e(moduleName, "get call info error: " + result);
            return;
        }
        // A second call, refused as busy, leaves the tracked call alone.
        if (null != sipCallId && sipCallId != call_id && !info.getState().equals(pjsip_inv_state.PJSIP_INV_STATE_INCOMING))
            return;

        // NULL and DISCONNECTED both end tracking and report the last SIP status, e.g. a busy
        // callee yields event "idle" with code 486.
        if (info.getState().equals(pjsip_inv_state.PJSIP_INV_STATE_NULL)) {
            callState = CallState.idle;
            event = "idle";
            sipCallId = null;
            releaseCode = info.getLast_status().swigValue();
        }
        else if (info.getState().equals(pjsip_inv_state.PJSIP_INV_STATE_INCOMING)) {
            // A call refused by onCallIn produces no broadcast.
            if (onCallIn(call_id) != success)
                return;
            event = "incoming";
            Pattern pattern = Pattern.compile("sip:(.*)@.*");
            CharSequence itemStr = info.getRemote_info().getPtr();
            Matcher matcher = pattern.matcher(itemStr);
            if (matcher.find())
                callee = matcher.group(1);
            else
                callee = "anonymous";
        }
        else if (info.getState().equals(pjsip_inv_state.PJSIP_INV_STATE_CALLING)) {
            // Only broadcasts; callState was already set to outgoing by onCallOut.
            event = "outgoing";
        }
        else if (info.getState().equals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)) {
            callState = CallState.talking;
            event = "talking";
        }
        else if (info.getState().equals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)) {
            callState = CallState.idle;
            event = "idle";
            sipCallId = null;
            releaseCode = info.getLast_status().swigValue();
        }

        // States not handled above, such as early or connecting, leave event null, so no broadcast
        // goes out.
        if (event != null) {
	        Intent intent = new Intent();
	   		intent.setAction(SipConst.SIP_MSG_INTENT_FILTER);
	   		intent.putExtra("type", "call-event");
	   		intent.putExtra("event", event);
	   		if (null != callee)
                intent.putExtra("callee", callee);    			
	   		// The code is 0 for every event except idle.
	   		intent.putExtra("code", releaseCode);
	   		sendBroadcast(intent);

	        Log.v(moduleName, "send call intent: " + event + " release code: " + Integer.toString(releaseCode));
	        // When the main screen's static receiver is null, the in-call screen is launched
	        // directly. NEW_TASK is required because the start comes from a non-activity context,
	        // and a contact name lookup that finds nothing falls back to "unknown contact".
	        if(HBMainScreen.msgReceiver==null && event.equals("incoming")){
	        	Intent incall_intent=new Intent();
	        	incall_intent.setClass(this, HBInCallActivity.class);
	        	incall_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        	incall_intent.putExtra("CALL_PHONE", callee);
	        	String userName = HBContactManage.getContactNameFromPhoneNum(getApplicationContext(), callee);
	        	if(userName == null || userName.equals("")){
	        		userName = "unknown contact";
	        	}
	        	
	        	incall_intent.putExtra("CALL_NAME", userName);
	        	incall_intent.putExtra("CALL_FLAG", "incoming");
	        	getApplicationContext().startActivity(incall_intent);
	        }
        }
    }
    
    /**
     * Routes the four pjsua callbacks to service methods; both call callbacks go through
     * onCallState.
     */
    private class PjsuaCallback extends Callback {
    	@Override
        public void on_call_state(int call_id, pjsip_event callEvent) {
            onCallState(call_id, callEvent);
    	}

    	@Override
        public void on_incoming_call(int acc_id, int call_id,SWIGTYPE_p_pjsip_rx_data rdata) {
            onCallState(call_id,null);
        }

    	@Override
    	public void on_call_media_state(int call_id) {
            onMediaState(call_id);
    	}

        @Override
        public void on_reg_state(int acc_id) {
            onRegistState(acc_id);
        }
    }

    // callback
    private void onMediaState(int call_id) {
        // Runs on media changes for a call. It broadcasts "on_start_media" and wires the call's
        // audio into the sound device only when media is active or held by the remote side.
        int result = 0;
        pjsua_call_info info = new pjsua_call_info();

        result = pjsua.call_get_info(call_id, info);
        if (result != pjsua.PJ_SUCCESS) {
            Log.e(moduleName, "get call info error: " + result);
            return;
        }

        if (!info.getMedia_status().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) &&
            !info.getMedia_status().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
            Log.e(moduleName, "media not active");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(SipConst.SIP_MSG_INTENT_FILTER);
    	intent.putExtra("type", "call-event");
    	intent.putExtra("event", "on_start_media");
    	sendBroadcast(intent);

        // When media is active, connect call to sound device.
        pjsua.conf_connect(info.getConf_slot(), 0);
        // Slot 0 is the sound device: the first connect plays call audio, and the second sends the
        // microphone into the call.
        pjsua.conf_connect(0, info.getConf_slot());
    }

    /**
     * Sends DTMF digits as SIP INFO on the tracked call; this is allowed only in talking state.
     */
    private int onSendDtmf(String dtmf) {
        if (!initialValid) {
            Log.e(moduleName, "library not started");
            return pjsua_not_init;
        }
        
        if (callState != CallState.talking) {
            Log.e(moduleName, "session not established");
            return state_conflict;
        }

        int result = pjsua.send_dtmf_info(sipCallId, pjsua.pj_str_copy(dtmf));
        if (result != pjsua.PJ_SUCCESS) {
            Log.e(moduleName, "send dtmf error: " + result);
            return internal_error;
        }
 
        return success;
    }
    
    /**
     * Returns the pjsua dump for the tracked call, or an empty string when there is none.
     */
    String onCallDump() {
        String dump = "";
        if (null != sipCallId) {
            dump = pjsua.call_dump(sipCallId, 1, "").getPtr();
            Log.e(moduleName, "call dump: " + dump);        	
        }

        return dump;
    }
    
    /**
     * True only when an active network exists and reports connected; every start, account and dial
     * operation checks it first.
     */
    public boolean isConnected()
    {
    	ConnectivityManager connMan = ( ConnectivityManager )getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connMan.getActiveNetworkInfo();
    	return (null != netInfo && netInfo.isConnected());
    }
    
    /**
     * Compares the numeric network type constant against UMTS: EDGE (2) gives false and HSDPA (8)
     * gives true.
     */
    public boolean isUmts(Context ctx){
    	TelephonyManager telMan=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	int networkType=telMan.getNetworkType();
    	return networkType>=TelephonyManager.NETWORK_TYPE_UMTS;
    }
    public boolean isEdge(Context ctx){
    	TelephonyManager telMan = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	int networkType = telMan.getNetworkType();
    	return networkType == TelephonyManager.NETWORK_TYPE_EDGE;
    }

    // remote binder class
    private class ServiceBinder extends IPjInterface.Stub {
        /**
         * Each binder method forwards to a service method. The callId arguments of answer, reject,
         * sendDtmf and hangup are not passed on, because the service acts on sipCallId.
         */
        @Override
        public int startPjsua(String stunServerAddr, int port) throws RemoteException {
            return onStartPjsua(stunServerAddr, port);
        }

        @Override
        public String getErrorInfo(int errno) throws RemoteException {
            // Negates the code to index errString: -6 gives "User not configured". 0, positive
            // codes and codes below -10 all give "Unknown".
            int errIndex = -errno;

            if (errIndex <= 0)
                errIndex = 0;
            else if (errIndex >= errString.length)
                errIndex = 0;

            return errString[errIndex];
        }
        
        @Override
        public int setUser(String userName, String password, String serverAddr) throws RemoteException {
            return onSetUser(userName, password, serverAddr);
        }

        @Override
        public int removeUser() throws RemoteException {
            return onRemoveUser();
        }

        @Override
        public boolean isSipInitSucc() throws RemoteException {
            // Reports whether pjsua.start has succeeded and the stack has not been stopped since.
            return initialValid;
        }

        @Override
        public boolean isUserOnline() throws RemoteException {
            return VoipService.this.isUserOnline();
        }
        
        @Override
        public boolean isUserInCall() throws RemoteException {
            return VoipService.this.isUserInCall();
        }
        
        @Override
        public int dial(String calleeName, String serverAddr) throws RemoteException {
            return onCallOut(calleeName, serverAddr);
        }

        @Override
        public int answer(int callId) throws RemoteException {
            return onAnswer();
        }

        @Override
        public int reject(int callId) throws RemoteException {
            return onReject();
        }

        @Override
        public int sendDtmf(int callId, String dtmf) throws RemoteException {
            return onSendDtmf(dtmf);
        }

        @Override
        public int hangup(int callId) throws RemoteException {
            return onHangup();
        }

        @Override
        public String dumpInfo() throws RemoteException {
            return onCallDump();
        }
    }
}
