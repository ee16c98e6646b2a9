/*
 * downFile chooses max/download/update_<version>.apk under external storage, creates its folders,
 * and runs a DownloadRequester on a new thread with downHandler. That handler runs on the thread
 * that created this object. It closes the progress dialog, then either opens the package installer
 * on the file or shows the error text. delFile removes the last file chosen.
 */
package com.elneren.app.sys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elneren.app.util.HBDefine;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.request.DownloadRequester;

import java.io.File;

/**
 * Downloads the new version's APK and opens the installer for it. The caller's handler then gets
 * UPDATE_SUCCESS (22: the installer took over) or UPDATE_ERRO (23: the download failed, go on).
 */
public class HBDownNewSoftUtil {
	private Context context;
	private Handler handler;
	private File file;

	public HBDownNewSoftUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void downFile(String url, String version) {
		file = new File(Environment.getExternalStorageDirectory(), "max/download/update_" + version + ".apk");
		file.getParentFile().mkdirs();
		DownloadRequester requester = new DownloadRequester();
		requester.setParameter(context, downHandler, url, file);
		new Thread(requester).start();
	}

	public void delFile() {
		if (file != null) {
			file.delete();
		}
	}

	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HBDialogApp.destoryDialog();
			// A what of 0 means success. Any other value is a failure, and msg.obj must be
			// non-null because its toString() becomes the toast.
			if (msg.what == 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent);
				handler.sendEmptyMessage(HBDefine.UPDATE_SUCCESS);
			} else {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(HBDefine.UPDATE_ERRO);
			}
		}
	};
}
