/*
 * A service's binder extends Stub, which registers itself under DESCRIPTOR when constructed. A
 * client passes the IBinder it receives to asInterface, which returns that same object cast back.
 * asInterface gives null for a null binder. queryLocalInterface only finds interfaces attached in
 * the same process, so a binder from another process also yields null.
 */
package com.elneren.pjsvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls VoipService offers its clients, in the shape of an AIDL interface. Client and service
 * share one process, so the Stub hands out its local object and no transactions are coded.
 */
public interface IPjInterface extends IInterface {
	int startPjsua(String stunServerAddr, int port) throws RemoteException;
	String getErrorInfo(int errno) throws RemoteException;
	int setUser(String user, String pwd, String server) throws RemoteException;
	int removeUser() throws RemoteException;
	boolean isSipInitSucc() throws RemoteException;
	boolean isUserOnline() throws RemoteException;
	boolean isUserInCall() throws RemoteException;
	int dial(String callee, String server) throws RemoteException;
	int answer(int callId) throws RemoteException;
	int reject(int callId) throws RemoteException;
	int sendDtmf(int callId, String dtmf) throws RemoteException;
	int hangup(int callId) throws RemoteException;
	String dumpInfo() throws RemoteException;

	abstract static class Stub extends Binder implements IPjInterface {
		private static final String DESCRIPTOR = "com.elneren.pjsvc.IPjInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPjInterface asInterface(IBinder obj) {
			if (obj == null)
				return null;
			return (IPjInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
