/*
 * Mutable record of one download, shared with FileDownloader. Its part threads read the public
 * pause flag before every buffer read, so setting it true stops them after their current write.
 * id, progress, name and URL are plain properties without checks.
 */
package com.elneren.download.app;

/**
 * One app download. pause starts true: a task runs only after it is started, and is paused again
 * when it is cancelled.
 */
public class DownloadTask {
	public boolean pause = true;
	private int id;
	private int progress;
	private String appName;
	private String downloadUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
