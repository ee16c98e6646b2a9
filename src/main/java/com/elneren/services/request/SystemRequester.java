/*
 * Runs one system request on a worker thread, chosen by a four-digit command code, and posts the
 * result to a UI Handler. setParameter fills the handler, the command, the referee code and an
 * account value derived from HBScreenSwitch.getAccountPsw via Tools.escape and Tools.k. run sends
 * the request through one of six builders, turns the response's error code into msg.what 0 or 1,
 * and sends the Message. Each builder replaces the inherited GET map and issues a GET request; all
 * except softUpdate target SYSTEM_SI.
 */
package com.elneren.services.request;

import android.os.Handler;
import android.os.Message;

import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.servers.constant.RequestParams;
import com.elneren.services.response.SystemResponser;

import java.util.HashMap;

/**
 * 类描述：系统请求类
 * 包含：(合作人填写)传参s_cd:0002
 *     (获取短信推送)传参s_cd:0004
 */
public class SystemRequester extends BaseRequester implements Runnable {
	private Handler ui_handler;

	private SystemResponser s_responser;

	private String command = "";// 方法类型参数
	private String accountPsw = "";
	private String refereeCode = "";
	private String userPhone = "";
	private String mode = "";

	public void setParameter(Handler handler, String sys_cd, String sys_pc) {
		ui_handler = handler;
		// The account value is computed at setup time, so a later change in HBScreenSwitch does
		// not reach a requester that is already configured.
		accountPsw = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));		
		command = sys_cd;
		refereeCode = sys_pc;
		userPhone = HBSystemInfo.getUserPhone();
	}

	public void run() {
		int result_code;
		Message msg;
		try {
			// 获取推荐人请求数据
			if (command.equals("0001")) {
				s_responser = getReferee();
			}
			// 填写合作人请求数据
			else if (command.equals("0002")) {
				s_responser = setReferee();
			}
			// 获取推荐人信息请求数据
			else if (command.equals("0003")) {
				s_responser = getRefereeInfo();
			}
			// 获取最新动态筛选请求数据
			else if (command.equals("0004")) {
				s_responser = getLastDynamicMsg();
			}
			// 软件更新请求数据
			else if (command.equals("0005")) {
				s_responser = softUpdate();
			}
			// 获取个人信息
			else if (command.equals("0006")) {
				s_responser = getUserInfos();
			}
			// 软件更新确认
			else if (command.equals("0099")) {
				// Codes 0005 and 0099 build the same update request and differ only in the command
				// passed on to sendGetRequest.
				s_responser = softUpdate();
			} else {
				// Unknown commands return without posting anything to the handler.
				return;
			}

			//相应结果
			if (s_responser != null) {
				// A non-numeric error field makes parseInt throw, and the catch block reports a
				// failure.
				int errorCode = Integer.parseInt(s_responser.getError());
				if (errorCode == 0) {
					result_code = 0;
				} else {
					result_code = 1;
				}
			} else {
				s_responser = new SystemResponser();
				s_responser.setDescription("网络连接失败，请稍候再试！");
				result_code = 1;
			}

			// 向其处理器发送消息
			msg = new Message();
			// 与其处理器相对应
			msg.what = result_code;
			// For 0002 the handler gets only the description String in both the normal and the
			// exception path; every other command gets the SystemResponser.
			if (command.equals("0002")) {
				// 填写合作人只返回描述
				msg.obj = s_responser.getDescription();
			} else {
				// 其他请求返回响应对象
				msg.obj = s_responser;
			}

			ui_handler.sendMessage(msg);
		} catch (Exception e) {
			s_responser = new SystemResponser();
			s_responser.setDescription("网络连接失败，请稍候再试！");
			msg = new Message();
			msg.what = 1;
			if (command.equals("0002")) {
				msg.obj = s_responser.getDescription();
			} else {
				msg.obj = s_responser;
			}
			ui_handler.sendMessage(msg);
		}
	}

	// 获取推荐人网络请求
	public SystemResponser getReferee() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.SYSTEM_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (SystemResponser) sendGetRequest(params.toString(), RequestParams.SYSTEM_SI, command);
	}

	// 填写合作人网络请求
	public SystemResponser setReferee() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// Setting the partner adds the caller-supplied referee code as pc next to ap.
		getRequestParams.put("pc", refereeCode);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.SYSTEM_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (SystemResponser) sendGetRequest(params.toString(), RequestParams.SYSTEM_SI, command);
	}
	
	// 获取合作人信息网络请求
	public SystemResponser getRefereeInfo() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.SYSTEM_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (SystemResponser) sendGetRequest(params.toString(), RequestParams.SYSTEM_SI, command);
	}
	
	// 最新动态网络请求
	public SystemResponser getLastDynamicMsg() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.SYSTEM_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (SystemResponser) sendGetRequest(params.toString(), RequestParams.SYSTEM_SI, command);
	}
	
	// 获取个人信息请求
	public SystemResponser getUserInfos() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.SYSTEM_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (SystemResponser) sendGetRequest(params.toString(), RequestParams.SYSTEM_SI, command);
	}

	// 获取软件更新
	public SystemResponser softUpdate() {
		// get params
		getRequestParams = new HashMap<String, String>();
		// Update requests go to UPDATE_SOFT_SI with the fixed command 0002 in the URL's main
		// parameters, while sendGetRequest still receives the caller's command, 0005 or 0099.
		getRequestParams.put("ap", accountPsw);
		getRequestParams.put("pm", mode);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.UPDATE_SOFT_SI, "0002", userPhone,RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (SystemResponser) sendGetRequest(params.toString(), RequestParams.UPDATE_SOFT_SI, command);
	}

}
