/*
 * Stores itself in a static field in onCreate, and getInstance() returns null until then. It also
 * holds a shared, unsynchronized map of download tasks.
 */
package com.elneren.project.im;

import android.app.Application;

import com.elneren.download.app.DownloadTask;

import java.util.HashMap;

/**
 * The application object. Classes without a Context of their own (databases, requests, toasts)
 * reach the application through getInstance().
 */
public class MaxApplication extends Application {
	private static MaxApplication instance;

	/** App downloads started from the main screen, by download id. */
	public HashMap<Integer, DownloadTask> downloadTaskList = new HashMap<Integer, DownloadTask>();

	public static MaxApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity or service of the process is created, so
		// later code sees this instance.
		instance = this;
	}
}
