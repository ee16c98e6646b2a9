/*
 * Wraps a bound remote SIP service (IPjInterface) so UI code can log in, dial, answer, hang up and
 * send DTMF, with results posted to a caller-supplied Handler. The constructor starts VoipService
 * and binds the remote interface once per process, since isBind and pjInterface are static. It
 * posts SIP_MSG_SERVICE_READY when the connection arrives, or at once if the interface is already
 * bound. Login, dial and answer run as AsyncTasks: each calls the remote interface in the
 * background and posts a Message from onPostExecute. sendDtmf, getDumpInfo and initSipProtocol use
 * pjInterface directly, so they need the service to be ready first.
 */
package com.elneren.voip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.elneren.db.conf.HBSystemInfo;
import com.elneren.pjsvc.IPjInterface;
import com.elneren.project.im.MaxApplication;
import com.elneren.services.http.Net;

public class VoipProxy {
	//SERVER INFO
	private String voip_address = "";
	private String voip_account = "";
	private String voip_pass    = "";
	
	/**
	 * Static, so every VoipProxy in the process shares one remote interface, set on connect and
	 * cleared on disconnect.
	 */
	private static IPjInterface pjInterface;
	/**
	 * Static, so only the first constructor that gets a successful bindService call binds; later
	 * instances skip binding.
	 */
	private static boolean isBind = false;
	/**
	 * Replaced in the constructor by HBSystemInfo.GetVoipPort().
	 */
	private int voip_port = 8080;
	private Handler handler; 
	private ServiceConnection svcConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			pjInterface = IPjInterface.Stub.asInterface(service);
			if(handler != null)
			{
				Message msg = new Message();
				msg.what = SipConst.SIP_MSG_SERVICE_READY;
				handler.sendMessage(msg);
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			pjInterface = null;
		}
	};
	
	public VoipProxy(Handler handler)
	{
		//获取VoipServer
		voip_address = HBSystemInfo.GetVoipAddress();
		voip_account = HBSystemInfo.getAccount();
		voip_pass    = HBSystemInfo.getPassWord();
		voip_port    = HBSystemInfo.GetVoipPort();
		
		Intent intent = new Intent(MaxApplication.getInstance(), VoipService.class);
		MaxApplication.getInstance().startService(intent);
		
		Log.i("VoipProxy", "---------> now create VoipProxy");
		this.handler = handler;
		
		if(!isBind)
		{
			// Binds by action, limited to this app's package. If bindService returns false, isBind
			// stays false and the next constructor tries again.
			isBind = MaxApplication.getInstance().bindService(new Intent("com.elneren.pjsvc.action").setPackage(MaxApplication.getInstance().getPackageName()), 
														 svcConnection, 
														 Context.BIND_AUTO_CREATE);
		}
		else
		{
			// This instance's svcConnection was never bound, so no connect callback will come;
			// readiness is posted directly instead.
			if(handler != null)
			{
				Message msg = new Message();
				msg.what = SipConst.SIP_MSG_SERVICE_READY;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Only later logins and calls use these values. Until this is called, the address and port
	 * come from HBSystemInfo.
	 */
	public void SetVoipAddress(String address,int port){
		voip_address = address;
		voip_port = port;
	}
	
	/**
	 * Returns true without restarting when the stack is already initialised. Otherwise only rc 0
	 * from startPjsua counts as success, and a RemoteException gives false.
	 */
	public boolean initSipProtocol(String server, int port) {
		boolean bRet = true;
		try {
			if(!pjInterface.isSipInitSucc()) {
				int rc = pjInterface.startPjsua(server, port);
				if (rc == 0) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
		} catch (RemoteException e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}
	
	public void sendDtmf(String dtmf) {
		try {
			pjInterface.sendDtmf(0, dtmf);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}
	
	public String getDumpInfo() {
		String info = "";
		try {
			info = pjInterface.dumpInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Initialises, then registers the account. Any exception, including the interface being unset,
	 * yields false rather than propagating.
	 */
	private boolean userLogin(String account, String pass, String server, int port) {
		boolean isLogin = false;
		
		try {
			if(initSipProtocol(server, port)) {
				int rc = pjInterface.setUser(account, pass, server);
				if (rc == 0) {
					isLogin = true;
				} else {
					isLogin = false;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			isLogin = false;
		} 
		catch (Exception e) { e.printStackTrace();isLogin=false; }
		
		return isLogin;
	}
	
	public void userLogin() {
		AsyncLoginTask task =  new AsyncLoginTask();
		task.execute(0);
	}
	
	private class AsyncLoginTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			// At most three attempts: one, then two retries. For example, fail, fail, succeed ends
			// with nTimes 2 and true.
			boolean ret = userLogin(voip_account, voip_pass, voip_address, voip_port);
			int nTimes = 0;
			while ( !ret && (nTimes < 2)) {
				nTimes++;
				Log.e("--------->", "login failed, now retry "+String.valueOf(nTimes));
				ret = userLogin(voip_account, voip_pass, voip_address, voip_port);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			if(result == null)
			{
				msg.what = SipConst.SIP_LOGIN_EXCEPTION;
			}
			else if(result == false)
			{
				msg.what = SipConst.SIP_LOGIN_FAILED;
			}
			else
			{
				msg.what = SipConst.SIP_LOGIN_SUCCESS;
			}
			
			if(handler != null)
				handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * False when the service is not bound or the remote call fails.
	 */
	public boolean isOnline() {
		boolean ret = false;
		try {
			if (pjInterface != null) {
				ret = pjInterface.isUserOnline();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Dialing needs Wi-Fi and ends any current call first; the number is normalised by checkPhone.
	 */
	private boolean call(String uri, String server){
		boolean ret = false;
		//WIFI的联网方式可用
		if(!Net.isWifi())
		{
			return false;
		}
		
		try {
			if (pjInterface.isUserInCall()) {
				pjInterface.hangup(0);
			}
			
			int rc = pjInterface.dial(checkPhone(uri), server);
			if (rc == 0) {
				ret = true;
			}
		} catch (RemoteException e) {
			ret = false;
			e.printStackTrace();
		}
		catch (Exception e) { e.printStackTrace();ret=false; }
		
		return ret;
	}
	
	public void call(String peer) {
		AsyncCallTask task =  new AsyncCallTask();
		task.execute(peer);
	}
	
	/**
	 * Strips only the first matching prefix, then prepends 0 unless the rest is 8 digits or
	 * already starts with 0. For example, "17951123456789" becomes "123456789" (9 digits) and then
	 * "0123456789", while "+8612345678" becomes "12345678" and is left as is.
	 */
	private static String checkPhone(String phone){
		String phoneNum = phone.trim();
		
		String key[] = {"+86","12580","17951","17909"};
		for( int i = 0; i < key.length; i++){
			if( phoneNum.startsWith(key[i])){
				phoneNum = phoneNum.substring(key[i].length());
				break;
			}
		}
		
		if( phoneNum.length() != 8 && !phoneNum.startsWith("0")){
			phoneNum = "0" + phoneNum;
		}
		Log.d("~~~~~~~~~~~~~~~~~~~~", " phoneNum="+phoneNum);
		return phoneNum;
	}
	
	public void answer(){
		AsyncAnswerTask task = new AsyncAnswerTask();
		task.execute();
	}
	
	private class AsyncAnswerTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			return answer_call();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The answer outcome is not placed in the message; receivers get what 0 and a null
			// obj.
			Message msg = new Message();
			if(handler != null)
				handler.sendMessage(msg);
		}
	}
	
	/**
	 * Needs Wi-Fi and answers call id 0.
	 */
	protected boolean answer_call()
	{
		boolean ret = false;
		//WIFI的联网方式可用
		if(!Net.isWifi())
		{
			return false;
		}
		
		try {
			int rc = pjInterface.answer(0);
			if( rc == 0){
				ret = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = false;
		} 
		catch (Exception e) { e.printStackTrace();ret=false; }
		
		return ret;
	}
    
	/**
	 * Hangs up call id 0. Only rc 0 gives true.
	 */
	public boolean hungup() {
		boolean b = false;
		try {
			int rc = pjInterface.hangup(0);
			if (rc == 0) b = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (Exception e) { e.printStackTrace();b=false; }
		
		return b;
	}
	
	private class AsyncCallTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... peers) {
			String peer = peers[0];
			// Dials through the current voip_address, so SetVoipAddress must come before call() to
			// change the server.
			return call(peer, voip_address);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// what 0, with the dial's result in obj.
			Message msg = new Message();
			msg.obj = result;
			if(handler != null)
				handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns false when not bound. Otherwise it hangs up any active call, then unbinds.
	 */
	public boolean exit() {
		boolean b = false;
		try {
			if(pjInterface != null)
			{
				if (pjInterface.isUserInCall()) {
					pjInterface.hangup(0);
				}
				MaxApplication.getInstance().unbindService(svcConnection);
				b = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (Exception e) { e.printStackTrace();b=false; }
		
		return b;
	}
}
