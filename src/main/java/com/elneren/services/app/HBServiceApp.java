/*
 * Builds request objects for account, call, SMS, system, help and login operations, encrypts some
 * of their parameters, and runs them on new threads that report back through a Handler. The
 * constructor stores the detected network type in the shared static Net.currentNetType. With no
 * network, set_account becomes 2, and connectOrSetAccount then only re-reads the network type
 * instead of starting the request. Otherwise, when mustdia is true, a waiting dialog is shown
 * first.
 */
package com.elneren.services.app;

import android.content.Context;
import android.os.Handler;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBSystemUtil;
import com.elneren.servers.base.Tools;
import com.elneren.services.http.Net;
import com.elneren.services.request.AccountRequester;
import com.elneren.services.request.CallRequester;
import com.elneren.services.request.CommunityRequester;
import com.elneren.services.request.HelpRequester;
import com.elneren.services.request.LoginRequester;
import com.elneren.services.request.SystemRequester;

public class HBServiceApp {
	private Handler ui_handler;
	private Context context;
	/**
	 * Selects the branch in connectOrSetAccount: 0 starts the request thread, 1 closes the dialog,
	 * and 2 re-reads the network type; this class only assigns 2 and otherwise leaves the default
	 * 0.
	 */
	private int set_account;		// 是否根据是否有账号做网络调节
	
	public HBServiceApp(Handler handler,Context context,boolean mustdia)
	{
		ui_handler=handler;
		this.context=context;
		// 获取网络类型
		Net.currentNetType=Net.getNetType(this.context);
		// 检查网络 
		if(Net.currentNetType==Net.NONE){
			set_account=2;
		}
		else if(mustdia)
			HBDialogApp.responsionDialog(context, R.string.respon_title, "正在获取数据，请稍候...");
		
	}
	
	// 判断账号是否可用
	public boolean isAccountOK(){
		boolean flag=true;
		// The account counts as unavailable only when both the stored account and the user phone
		// are empty strings.
		if(HBSystemUtil.account().equals("")&&HBSystemUtil.userPhone().equals(""))
			flag=false;
		return flag;
	}
	
	private void connectOrSetAccount(Runnable run){
		if(set_account==1)
			HBDialogApp.destoryDialog();
		else if(set_account==2)	
			// 调整直接使用那种方式进行交互
			Net.currentNetType=Net.getNetType(context);
		else	
		{	
			Thread thread=new Thread (run);
			thread.start();
		}
	}
	
	// 加密
	private String encrypt(String parameter)
	{
		// Empty strings pass through unencrypted; other values are escaped first and then passed
		// to Tools.k.
		if(!parameter.equals(""))
			parameter=Tools.k(Tools.escape(parameter));
		return parameter;
	}
	
	// 自动登陆和管理
	public void acc_mennage(String acc_cd,String acc_ap,String acc_pc)
	{
		AccountRequester account=new AccountRequester();
		account.setParameter(ui_handler,acc_cd, encrypt(acc_ap),encrypt( acc_pc));
		connectOrSetAccount(account);
	}
	public void acc_fill_mennage(String acc_cd,String acc_ap,String acc_pc,String acc_ct){
		AccountRequester account=new AccountRequester();
		account.setFillParameter(ui_handler,acc_cd, encrypt(acc_ap), encrypt(acc_pc),acc_ct);
		connectOrSetAccount(account);
	}
	
	
	//拨打电话
	public void phone_call(String call_cd,String[] phones,String call_pc,String call_name)
	{
		String call_ap = "";
		// Example: a password p, user phone 1 and phones {a, b} give "p,1,a,b" before encryption.
		call_ap+=HBScreenSwitch.getAccountPsw()+",";
		call_ap+=HBSystemInfo.getUserPhone()+",";
		// 拼接参数
		for(int i=0;i<phones.length;i++)
		{
			call_ap+=phones[i];
			if(i!=phones.length-1)
				call_ap+=",";
		}
		CallRequester call=new CallRequester();
		call.setParameter(ui_handler, call_cd, encrypt(call_ap), encrypt(call_pc), call_name,phones);
		connectOrSetAccount(call);
	}
	
	//短信交流
	public void sms_Community(String sms_cd,String sms_pc,String sms_pa,String sms_name,String sms_g,String sms_z)
	{
		CommunityRequester community=new CommunityRequester();
		String sms_ap=HBScreenSwitch.getAccountPsw();
		// For command 0008 the message form is used, and it receives sms_pc in the position where
		// the other form receives sms_g.
		if(sms_cd.equals("0008")){
			community.setMsgParameter(ui_handler,sms_cd,encrypt(sms_ap), encrypt(sms_pc), sms_pa,sms_name,sms_pc,sms_z);
		}
		else
			community.setParameter(ui_handler,sms_cd,encrypt(sms_ap), encrypt(sms_pc), sms_pa,sms_name,sms_g,sms_z);
		connectOrSetAccount(community);
	}
	
	// 系统管理操作
	public void sys_manage(String sys_cd,String sys_pc)
	{
		SystemRequester sys=new SystemRequester();
		sys.setParameter(ui_handler,sys_cd,encrypt(sys_pc));
		connectOrSetAccount(sys);
	}

	// 帮助信息获取
	public void help_manage(Handler handler,String help_cd,String help_ap,String help_id)
	{
		HelpRequester help=new HelpRequester();
		help.setParameter(handler, help_cd, encrypt(help_ap), help_id);
		connectOrSetAccount(help);
	}

	// 自动注册登陆
	public void login_manage(Handler handler,String log_cd,String pm)
	{
		LoginRequester login=new LoginRequester();
		login.setParameter(handler, log_cd, pm);
		// Unlike the other operations, this one bypasses connectOrSetAccount, so its thread starts
		// even when no network was found.
		Thread thread=new Thread (login);
		thread.start();
	}
}
