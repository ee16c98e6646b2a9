/*
 * Owns one XmppFacade per service instance: onCreate builds it, onBind hands it to every client,
 * and onDestroy logs it out. Each successful login is passed on to MaxContactApp when that static
 * app object exists.
 */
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
	/**
	 * Set in onCreate and never cleared, so after onDestroy it still points at the logged-out
	 * facade.
	 */
	public static IXmppFacade mBind;
	private XmppFacade mFacade;

	@Override
	public void onCreate() {
		super.onCreate();
		mFacade = new XmppFacade() {
			@Override
			protected void loggedIn(XMPPConnection connection) {
				if (MaxContactApp.maxContactApp != null)
					MaxContactApp.maxContactApp.setConnection(connection);
			}
		};
		mBind = mFacade;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mFacade;
	}

	@Override
	public void onDestroy() {
		mFacade.logout();
		super.onDestroy();
	}
}
