/*
 * Fetches help data on a worker thread: command 0001 requests the question list and 0005 the
 * answer for the stored id. setParameter captures the handler, command, account value and id. run
 * picks the request, checks the response's error code and posts a Message. Its what is 0 on
 * success and 1 otherwise, and its obj is a HelpResponser in every case.
 */
package com.elneren.services.request;

import android.os.Handler;
import android.os.Message;

import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.constant.RequestParams;
import com.elneren.services.response.HelpResponser;

import java.util.HashMap;

/**
 * 类描述：软件帮助请求类
 * 包含：(获取问题列表)传参h_cd:0001
 *     (获取回答)参h_cd:0005
 */
public class HelpRequester extends BaseRequester implements Runnable {
	private Handler ui_handler;

	private HelpResponser h_respones;

	private String command = "";// 方法类型参数
	private String accountPsw = "";
	private String id = "";
	private String userPhone = "";

	public void setParameter(Handler handler, String help_cd, String help_ap,String help_id) {
		ui_handler = handler;
		command = help_cd;
		accountPsw = help_ap;
		id = help_id;
		userPhone = HBSystemInfo.getUserPhone();
	}

	public void run() {
		int result_code;
		Message msg;
		try {
			// 获取软帮助请求数据
			if (command.equals("0001")) {
				h_respones = getHelpList();
			} else if (command.equals("0005")) {
				h_respones = getHelpContent();
			} else {
				// Commands other than 0001 and 0005 return without posting any Message.
				return;
			}

			//解析
			if (h_respones != null) {
				// A non-numeric error field makes parseInt throw, and the catch block then reports
				// a failure.
				int errorCode = Integer.parseInt(h_respones.getError());
				if (errorCode == 0) {
					result_code = 0;
				} else {
					result_code = 1;
				}
			} else {
				// A null response is reported as a failure with a new HelpResponser holding the
				// network-failure text, so the handler can still read obj as a HelpResponser.
				h_respones = new HelpResponser();
				h_respones.setDescription("网络连接失败，请稍候再试！");
				result_code = 1;
			}
			msg = new Message();
			// 与其处理器相对应
			msg.what = result_code;
			msg.obj = h_respones;
			ui_handler.sendMessage(msg);
		} catch (Exception e) {
			h_respones = new HelpResponser();
			h_respones.setDescription("网络连接失败，请稍候再试！");
			msg = new Message();
			msg.what = 1;
			msg.obj = h_respones;
			ui_handler.sendMessage(msg);
		}
	}

	// 获取问题列表网络请求
	public HelpResponser getHelpList() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.HELP_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (HelpResponser) sendGetRequest(params.toString(),RequestParams.HELP_SI,command);
	}

	// 获取问题回答
	public HelpResponser getHelpContent() {
		// get params
				getRequestParams = new HashMap<String, String>();
				getRequestParams.put("ap", accountPsw);
				// Unlike the list request, the answer request adds the question id to the query
				// string next to ap.
				getRequestParams.put("id", id);
				// get main params
				StringBuilder params = mainParamsAppend(RequestParams.HELP_SI, command, userPhone,
						RequestParams.SOFT_VERSION);
				// get params
				params.append(paramsAppend(getRequestParams));
				return (HelpResponser) sendGetRequest(params.toString(),RequestParams.HELP_SI,command);
	}
}
