/*
 * Runs the facade's blocking login off the UI thread; the caller passes the facade as the single
 * execute argument. Progress values reach onProgressUpdate, which this class does not override, so
 * only subclasses act on them.
 */
package com.elneren.project.im.service;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.elneren.app.call.MaxContactApp;
import com.elneren.project.im.service.aidl.IXmppFacade;

/**
 * Logs in through the facade: progress 1 while the account is checked, 2 once logged in. A
 * failed or timed-out login sends IM_CONNECTION_TIMED_OUT (155) to MaxContactApp.
 */
public class LoginAsyncTask extends AsyncTask<IXmppFacade, Integer, Boolean> {

	public LoginAsyncTask() {
	}

	@Override
	protected Boolean doInBackground(IXmppFacade... params) {
		publishProgress(1);
		boolean ok = false;
		try {
			// A RemoteException leaves ok false, so it is reported like a failed login.
			ok = params[0].login();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (ok) {
			publishProgress(2);
		} else {
			MaxContactApp.maxContactApp.getHandler().sendEmptyMessage(MaxContactApp.IM_CONNECTION_TIMED_OUT);
		}
		return ok;
	}
}
