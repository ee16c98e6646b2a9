/*
 * Downloads a URL into a given File on a worker thread and posts a success or failure text to a UI
 * Handler. setParameter must run first: it stores the target and shows a progress dialog. run then
 * calls downFile and maps its result to msg.what 0 or 1.
 */
package com.elneren.services.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elneren.app.R;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.http.HBServerConn;

import java.io.File;

/**
 * 类描述：文件下载Requester类
 * 包含：下载文件
 */
public class DownloadRequester implements Runnable {

	private Handler ui_handler;

	private File file;
	
	private String url;// 请求url地址

	// 设置参数
	public void setParameter(Context ctx, Handler handler, String url,
			File file) {
		ui_handler = handler;
		this.url = url;
		this.file = file;
		// 启动滚动条
		HBDialogApp.responsionDialog(ctx, R.string.respon_title,
				"正在获取数据，请稍候...");
	}

	// 线程触发方法
	public void run() {
		try {
			// Only a return of 0 counts as success; any other value, including any non-zero code
			// from writeFile, is reported as a network failure.
			int result = downFile(file, url);
			// 下载完成结果
			Message msg = new Message();
			if (result == 0) {
				msg.what = 0;
				msg.obj = "软件更新成功！";
			} else {
				msg.what = 1;
				msg.obj = "网络连接失败，请稍候再试！";
			}
			ui_handler.sendMessage(msg);
		} catch (Exception e) {
			// 系统默认消息对象
			Message m = ui_handler.obtainMessage();
			m.what = 1;
			m.obj = "网络连接失败，请稍候再试！";
			ui_handler.sendMessage(m);
		}
	}

	/**
	 * 接收文件
	 * @param file 文件对象
	 * @param url 文件地址
	 * @return 写入结果，0表示成功，失败为-1
	 */
	public int downFile(File file, String url) {
		// -1 covers a null file, a non-zero send result and any thrown exception; otherwise the
		// writeFile result is returned unchanged.
		if (file == null) {
			return -1;
		}
		try {
			HBServerConn con = new HBServerConn(HBServerConn.DOWNLOADFILE, url, "", "");
			int res = con.send();
			if (res == 0) {
				return con.writeFile(file);
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}
	
}
