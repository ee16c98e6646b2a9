/*
 * download() opens the URL once to learn its size and creates the target file at that full length.
 * It then splits the file into threadCount blocks, one thread per block, each writing at its own
 * offset through downloadPart. The threads share downloadSize under the object's lock. Any
 * thread's exception is kept in error, a later one replacing an earlier, and thrown after all
 * threads have joined.
 */
package com.elneren.download.app;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads task's URL into saveDir (file name = last path segment of the URL) with threadCount
 * threads, each fetching one part with an HTTP Range request. download() blocks until all parts
 * are in; a part stops early when the task is paused (cancelled).
 */
public class FileDownloader {
	private Context context;
	private File saveDir;
	private int threadCount;
	private DownloadTask task;
	private int downloadSize;
	private int fileSize;
	private Exception error;

	public interface DownloadProgressListener {
		void onDownloadSize(int downsize, int totalsize, DownloadTask task);
	}

	public FileDownloader(Context context, File saveDir, int threadCount, DownloadTask task) {
		this.context = context;
		this.saveDir = saveDir;
		this.threadCount = threadCount;
		this.task = task;
	}

	public void download(final DownloadProgressListener listener) throws Exception {
		String url = task.getDownloadUrl();
		HttpURLConnection conn = open(url);
		fileSize = conn.getContentLength();
		conn.disconnect();
		// A missing Content-Length gives -1 and an empty body gives 0. Both stop the download
		// before any file is created.
		if (fileSize <= 0) {
			throw new Exception("unknown file size: " + url);
		}
		saveDir.mkdirs();
		final File file = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(fileSize);
		raf.close();
		// The block size rounds up. 10,000 bytes over 3 threads gives 3,334, with ranges 0-3333,
		// 3334-6667 and 6668-9999, the last end clamped to fileSize - 1.
		int block = (fileSize + threadCount - 1) / threadCount;
		Thread[] threads = new Thread[threadCount];
		for (int i = 0; i < threadCount; i++) {
			final int start = i * block;
			final int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						// With more threads than bytes, some blocks start past the end. For
						// example, 2 bytes over 4 threads gives block 1, so threads 2 and 3 get
						// start > end and do nothing.
						if (start <= end) {
							downloadPart(file, start, end, listener);
						}
					} catch (Exception e) {
						error = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (error != null) {
			throw error;
		}
	}

	private void downloadPart(File file, int start, int end, DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = open(task.getDownloadUrl());
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		InputStream in = conn.getInputStream();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			raf.seek(start);
			byte[] buffer = new byte[8192];
			int n;
			// When paused, the thread stops reading and download() returns normally, leaving the
			// file partly filled.
			while (!task.pause && (n = in.read(buffer)) != -1) {
				raf.write(buffer, 0, n);
				// reported under the lock, so the parts' reports come in order and the last is the whole file
				synchronized (this) {
					downloadSize += n;
					listener.onDownloadSize(downloadSize, fileSize, task);
				}
			}
		} finally {
			raf.close();
			in.close();
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}
}
