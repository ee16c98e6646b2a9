/*
 * Runs automatic registration on a worker thread and reports the result to a UI Handler. The
 * constructor shows a waiting dialog and sets the shared network type to WAP, regedit() starts the
 * thread, and run() sends what 0 when the error code is "0" and what 1 otherwise.
 */
package com.elneren.services.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elneren.app.R;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.http.Net;
import com.elneren.services.request.BaseRequester;
import com.elneren.services.response.AccountResponser;
import com.elneren.services.response.BaseResponser;

public class HBAutoRegeditService implements Runnable {
	private Handler ui_handler;
	private AccountResponser a_responser;
	
	public HBAutoRegeditService(Handler handler,Context context)
	{
		ui_handler=handler;
		HBDialogApp.responsionDialog(context, R.string.respon_title, "正在获取数据，请稍候...");
		
		Net.currentNetType=Net.WAP;
	}
	
	// 自动注册登陆
	public void regedit()
	{
		Thread thread=new Thread (this);
		thread.start();
	}

	@Override
	public void run() {
		Message msg=new Message();
		try {
			a_responser=new AccountResponser();
			BaseResponser base;
			base=autoRegist();
			System.out.println("base.getDescription() =====> "+base.getDescription());
			a_responser.setDescription(base.getDescription());
			a_responser.setError(base.getError());
			if(a_responser.getError().equals("0"))
				msg.what=0;
			else
				msg.what=1;
			msg.obj=a_responser;
			ui_handler.sendMessage(msg);
		} catch (Exception e) {
			// On any exception, including a null error code at the equals check, the handler gets
			// what 1 with an empty string as obj, so receivers cannot assume an AccountResponser.
			msg.what=1;
			msg.obj="";
			ui_handler.sendMessage(msg);
			
		}
	}
	private BaseResponser autoRegist()
	{
		BaseRequester request=new BaseRequester();
		return request.sendRegedit();
	}
}
