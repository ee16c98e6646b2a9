/*
 * Runs one account-related server request per instance on a background thread and reports the
 * outcome to a UI Handler. A caller fills the fields through setParameter or setFillParameter,
 * then runs the object as a Runnable. run picks a request method by the request code, and each
 * method builds its query string with the inherited mainParamsAppend and paramsAppend and sends it
 * as GET or POST through the inherited senders. run then turns the AccountResponser, or its
 * absence, into a Message whose what is 0 for success and 1 otherwise. The request fields and the
 * inherited retry counter are instance state, so parameters must be set before each run.
 */
package com.elneren.services.request;

import android.os.Handler;
import android.os.Message;

import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.servers.constant.RequestParams;
import com.elneren.services.response.AccountResponser;

import java.util.HashMap;

public class AccountRequester extends BaseRequester implements Runnable{
	/**
	 * Holds the result of the last run; it is replaced on every dispatched run, by a fresh
	 * responser with the failure text when the request yields nothing or throws.
	 */
	private AccountResponser a_responser;

	private String account;
	private String paramCode;
	/**
	 * Selects the request in run and is compared as a string, so "0001" and "1" are different
	 * codes; it starts as "" so an unset instance matches no branch.
	 */
	private String requestCode;
	/**
	 * Only setFillParameter assigns this, so setParameter leaves any earlier card number in place
	 * on a reused instance.
	 */
	private String cardNumber;
	/**
	 * Read from HBSystemInfo when parameters are set, not at run time, and passed as pn to
	 * mainParamsAppend, which leaves pn out when it is empty.
	 */
	private String userPhone;
	
	/**
	 * Gets exactly one Message per dispatched run, from either the normal path or the catch, so it
	 * must be set before run.
	 */
	private Handler ui_handler;

	/**
	 * Empty strings instead of null let the equals checks in run and the request builders work
	 * before any setter is called.
	 */
	public AccountRequester(){
		requestCode = "";
		account = "";
		paramCode = "";
		cardNumber = "";
		userPhone = "";
	}

	public void setParameter(Handler handler,String acc_cd, String acc_ap, String acc_pc){
		ui_handler = handler;
		requestCode = acc_cd;
		account = acc_ap;
		paramCode = acc_pc;
		userPhone = HBSystemInfo.getUserPhone();
	}

	/**
	 * Same as setParameter but also sets the card number that getChargeCardInfo, charge and
	 * getCardFlowInfo send as ct.
	 */
	public void setFillParameter(Handler handler,String acc_cd, String acc_ap, String acc_pc, String acc_ct){
		ui_handler = handler;
		requestCode = acc_cd;
		account = acc_ap;
		paramCode = acc_pc;
		cardNumber = acc_ct;
		userPhone = HBSystemInfo.getUserPhone();
	}

	/**
	 * 线程处理账户相关的业务接口数据请求
	 */
	@Override
	public void run() {
		try{
			// Codes 0001 to 0017 each map to one request method; 0015 has no branch.
			if (requestCode.equals("0001")) {
				a_responser = regist();
			}else if (requestCode.equals("0002")) {
				a_responser = login();
			}else if (requestCode.equals("0003")) {
				a_responser = getChargeCardInfo();
			}else if (requestCode.equals("0004")) {
				a_responser = charge();
			}else if (requestCode.equals("0005")) {
				a_responser = getCardFlowInfo();
			}else if (requestCode.equals("0006")) {
				a_responser = sendCardTohome();
			}else if (requestCode.equals("0007")) {
				a_responser = queryLeaveMoney();
			}else if (requestCode.equals("0008")) {
				a_responser = modifyPasw();
			}else if (requestCode.equals("0009")) {
				a_responser = getPaswFindInfo();
			}else if (requestCode.equals("0010")) {
				a_responser = findPasw();
			}else if (requestCode.equals("0011")) {
				a_responser = transferFinishInfo();
			}else if (requestCode.equals("0012")) {
				a_responser = getChangeMainPnInfo();
			}else if (requestCode.equals("0013")) {
				a_responser = changeMainPhoneNum();
			}else if (requestCode.equals("0014")) {
				a_responser = inputIdentifyCode();
			}else if (requestCode.equals("0016")) {
				a_responser = queryJF();
			}else if (requestCode.equals("0017")) {
				a_responser = autoRegedit();				
			}else{
				// An unknown code returns with no Message sent, so the handler gets no reply at
				// all.
				return;
			}
			
			int isDone;
			if(a_responser != null){  
				// Collapses the server error code to 0 or 1, e.g. "0" gives 0 and "3" gives 1; a
				// non-numeric error makes parseInt throw, which the catch reports as what 1.
				isDone = Integer.parseInt(a_responser.getError());
				if(isDone == 0){
					isDone = 0;
				}else{
					isDone = 1;
				} 
				// An empty server description is replaced by the generic network failure text, so
				// this path never passes on an empty description.
				if(a_responser.getDescription().equals("")){
					a_responser.setDescription("网络连接失败，请稍候再试！");
				} 
			}else{  
				// A null responser comes back when no domain is configured, the connection fails,
				// or parsing yields nothing; it is reported as failure with the generic text.
				a_responser = new AccountResponser();
				a_responser.setDescription("网络连接失败，请稍候再试！");
				isDone = 1;
			}  
			Message msg = new Message();
			msg.what = isDone;
			// For 0004, 0005, 0011, and 0006 with a non-empty paramCode the handler receives only
			// the description String; every other code sends the AccountResponser, so the handler
			// must cast obj by code. For example 0006 with paramCode "" sends the object, while
			// 0006 with "12" sends a String.
			if(requestCode.equals("0004") || requestCode.equals("0005") || requestCode.equals("0011") || (requestCode.equals("0006") && !paramCode.equals(""))){
				// Only 0004 and 0005 update the stored user level, and only when the response
				// carries a non-empty one, so an empty level never overwrites the saved value.
				if((requestCode.equals("0004") || requestCode.equals("0005")) && a_responser.getUserLevel() != null && !a_responser.getUserLevel().equals("")){
					HBSystemInfo.setUserLevel(a_responser.getUserLevel());
				}
				msg.obj = a_responser.getDescription();
			}else{
				msg.obj = a_responser;
			}				
			ui_handler.sendMessage(msg); 
		}catch(Exception e){
			// Uses the same obj choice as the normal path, so the handler sees the same type per
			// code whether or not an exception occurred.
			a_responser = new AccountResponser();
			a_responser.setDescription("网络连接失败，请稍候再试！");
			Message msg = new Message();
			msg.what = 1;
			if(requestCode.equals("0004") || requestCode.equals("0005") || requestCode.equals("0011") || (requestCode.equals("0006") && !paramCode.equals(""))){
				msg.obj = a_responser.getDescription();
			}else{
				msg.obj = a_responser;
			}
			ui_handler.sendMessage(msg);
		}
	}

	//注册处理
	public AccountResponser regist(){
		// mainParamsAppend returns null when ACCOUNT_SI is not positive or the code is empty; the
		// toString on null would then throw and be caught in run.
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//登陆处理
	public AccountResponser login(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);
		// The phone model goes through Tools.escape and then Tools.k before being added as pm,
		// since paramsAppend does no encoding of its own.
		getRequestParams.put("pm", Tools.k(Tools.escape(HBSystemInfo.phone_model)));

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		// paramsAppend output begins with "&", so it can follow the base parameters directly,
		// giving a query like "...&vc=X&ap=abc".
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//获取充值卡信息
	public AccountResponser getChargeCardInfo(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);
		getRequestParams.put("ct", cardNumber);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//充值
	public AccountResponser charge(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);

		// charge and getCardFlowInfo post the same three fields and differ only in cd;
		// paramsAppend drops empty fields, so an empty card number sends no ct at all.
		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", account);
		postRequestParams.put("pc", paramCode);
		postRequestParams.put("ct", cardNumber);
		String postDataStr = this.paramsAppend(postRequestParams);

		return (AccountResponser)sendPostRequest(requestUrl.toString(), postDataStr, RequestParams.ACCOUNT_SI, requestCode);
	}

	//获取充值流水
	public AccountResponser getCardFlowInfo(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);

		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", account);
		postRequestParams.put("pc", paramCode);
		postRequestParams.put("ct", cardNumber);
		String postDataStr = this.paramsAppend(postRequestParams);

		return (AccountResponser)sendPostRequest(requestUrl.toString(), postDataStr, RequestParams.ACCOUNT_SI, requestCode);
	}

	//发送充值卡到家处理
	public AccountResponser sendCardTohome(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);

		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", account);
		// pc is added only when non-empty, which matches the check in run that decides whether obj
		// is a String for code 0006.
		if(!paramCode.equals("")){
			postRequestParams.put("pc", paramCode);
		}		
		String postDataStr = this.paramsAppend(postRequestParams);

		return (AccountResponser)sendPostRequest(requestUrl.toString(), postDataStr, RequestParams.ACCOUNT_SI, requestCode);
	}

	//查询余额处理
	public AccountResponser queryLeaveMoney(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//我的修改密码处理
	public AccountResponser modifyPasw(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//找回账号或密码获取信息处理
	public AccountResponser getPaswFindInfo(){
		// Sends only the base parameters; neither this code nor findPasw uses account or
		// paramCode.
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//找回账号或密码处理
	public AccountResponser findPasw(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//查询转接是否结束处理
	public AccountResponser transferFinishInfo(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		
		// These fields go in the POST body while the base parameters stay in the query string.
		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", account);
		postRequestParams.put("pc", paramCode);
		String postDataStr = this.paramsAppend(postRequestParams);
		
		return (AccountResponser)sendPostRequest(requestUrl.toString(),postDataStr, RequestParams.ACCOUNT_SI, requestCode);
	}

	//获取修改关联电话的信息
	public AccountResponser getChangeMainPnInfo(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//修改关联电话的信息处理
	public AccountResponser changeMainPhoneNum(){
		// This method and inputIdentifyCode send pc in the GET query rather than in a POST body.
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);
		getRequestParams.put("pc", paramCode);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//输入验证码处理
	public AccountResponser inputIdentifyCode(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);
		getRequestParams.put("pc", paramCode);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}

	//查询JF处理
	public AccountResponser queryJF(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", account);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (AccountResponser)sendGetRequest(requestUrl.toString(), RequestParams.ACCOUNT_SI, requestCode);
	}
	
	//自动注册处理
	public AccountResponser autoRegedit(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.ACCOUNT_SI, requestCode, userPhone, RequestParams.SOFT_VERSION);
		
		// No ap is sent here; the body holds only pc and the encoded phone model.
		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("pc", paramCode);
		postRequestParams.put("pm", Tools.k(Tools.escape(HBSystemInfo.phone_model)));
		String postDataStr = this.paramsAppend(postRequestParams);
		
		return (AccountResponser)sendPostRequest(requestUrl.toString(),postDataStr, RequestParams.ACCOUNT_SI, requestCode);
	}
}
