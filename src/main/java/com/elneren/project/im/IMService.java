package com.elneren.project.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elneren.app.call.MaxContactApp;
import com.elneren.project.im.service.XmppFacade;
import com.elneren.project.im.service.aidl.IXmppFacade;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The IM service, bound by the action com.elneren.imservice.action. Its binder logs in to the
 * XMPP server and hands the connection to MaxContactApp, whose vCard code uses it.
 */
public class IMService extends Service {
	public static IXmppFacade mBind;

	@Override
	public void onCreate() {
		super.onCreate();
		mBind = new XmppFacade() {
			@Override
			protected void loggedIn(XMPPConnection connection) {
				if (MaxContactApp.maxContactApp != null)
					MaxContactApp.maxContactApp.setConnection(connection);
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBind.asBinder();
	}

	@Override
	public void onDestroy() {
		((XmppFacade) mBind).logout();
		super.onDestroy();
	}
}
