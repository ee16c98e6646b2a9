/*
 * Performs the login check, command 0001, on a worker thread and posts the outcome to a UI
 * Handler. setParameter derives the account value from HBScreenSwitch.getAccountPsw through
 * Tools.escape and then Tools.k, and takes the password from the caller. login sends both values
 * as ap and pm in a GET request.
 */
package com.elneren.services.request;

import android.os.Handler;
import android.os.Message;

import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBDefine;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.servers.constant.RequestParams;
import com.elneren.services.response.LoginResponser;

import java.util.HashMap;

/**
 * 类描述：登录请求服务类
 * 包含：(登录验证)传参acc_cd:0001
 */
public class LoginRequester extends BaseRequester implements Runnable {

	private Handler ui_handler;

	private LoginResponser l_responser;

	private String command = "";
	private String accountPsw = "";
	private String userPhone = "";
	private String password = "";

	public void setParameter(Handler handler, String acc_cd, String password) {
		ui_handler = handler;
		command = acc_cd;
		accountPsw = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));
		this.password = password;
		userPhone = HBSystemInfo.getUserPhone();
	}

	/**
	 * msg.what is HBDefine.QUERY_CLIENT_VERSION in both the normal and the exception path, and the
	 * success or failure code travels in arg1, so the handler must read arg1 for the result.
	 */
	public void run() {
		int result_code;
		Message msg;
		try {
			if (command.equals("0001")) {
				// 登录验证
				l_responser = login();
			} else {
				// Any command other than 0001 returns without posting a Message.
				return;
			}

			// 相应结果, 是否正确
			if (l_responser != null) {
				int errorCode = Integer.parseInt(l_responser.getError());
				if (errorCode == 0) {
					result_code = HBDefine.HTTP_RESULT_SUCCESS;
				} else {
					result_code = HBDefine.HTTP_RESULT_FAILED;
				}
			} else {
				// A null response still yields a LoginResponser with the failure text, so obj is
				// never null in a posted Message.
				l_responser = new LoginResponser();
				l_responser.setDescription("网络连接失败，请稍候再试！");
				result_code = 1;
			}

			msg = new Message();
			// 自定义消息类型
			msg.what = HBDefine.QUERY_CLIENT_VERSION;
			msg.arg1 = result_code;
			msg.obj = l_responser;
			ui_handler.sendMessage(msg);
		} catch (Exception e) {
			l_responser = new LoginResponser();
			l_responser.setDescription("网络连接失败，请稍候再试！");
			msg = new Message();
			msg.what = HBDefine.QUERY_CLIENT_VERSION;
			msg.arg1 = HBDefine.HTTP_RESULT_FAILED;
			msg.obj = l_responser;
			ui_handler.sendMessage(msg);
		}
	}

	// 登录验证网络请求
	public LoginResponser login() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		getRequestParams.put("pm", password);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.LOGING_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (LoginResponser) sendGetRequest(params.toString(), RequestParams.LOGING_SI, command);
	}
}
