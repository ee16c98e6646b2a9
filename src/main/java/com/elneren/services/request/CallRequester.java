/*
 * Runs one call-related server request per instance on a background thread and posts the result to
 * a UI Handler. setParameter fills the code, account, param code, names and phone list. run then
 * picks a request method by code, sends it through the inherited GET or POST helpers, and sends a
 * Message whose what is 0 on success and 1 otherwise, always with the CallResponser as obj. A
 * private helper writes one call record per dialed phone through HBRecordUtil.
 */
package com.elneren.services.request;

import android.os.Handler;
import android.os.Message;

import com.elneren.app.tools.HBContactManage;
import com.elneren.db.conf.HBRecordInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBRecordUtil;
import com.elneren.project.im.MaxApplication;
import com.elneren.servers.constant.RequestParams;
import com.elneren.services.response.CallResponser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CallRequester extends BaseRequester implements Runnable {	
	private CallResponser c_responser;

	private String callAccount;
	private String callParamCode;

	private String callCode;
	private String callerPhone;

	/**
	 * Matches call_name by position: the comma-separated name at index i belongs to phones[i], and
	 * only saveRecodeInfo reads them.
	 */
	private String[] phones;
	private Handler ui_handler;
	
	private String call_name;

	public CallRequester(){
		callCode = "";
		callAccount = "";
		callParamCode = "";
		callerPhone = "";
	}

	public void setParameter(Handler handler,String call_cd, String call_ap, String call_pc,String call_name,String[] phones){
		ui_handler = handler;
		callCode = call_cd;
		callAccount = call_ap;
		callParamCode = call_pc;
		this.call_name = call_name;
		this.phones = phones;
		callerPhone = HBSystemInfo.getUserPhone();
	}

	/**
	 * 线程处理拨打相关的业务接口数据请求
	 */
	@Override
	public void run() {
		try {
			if (callCode.equals("0001")) {
				c_responser = commonCall();				
			}else if (callCode.equals("0002")) {
				c_responser = friendCall();				
			}else if (callCode.equals("0003")) {
				c_responser = getFriendCallInfo();	
			}else if (callCode.equals("0004")) {
				c_responser = getFriendPhones();
			}else if(callCode.equals("0005")){
				c_responser = setFriendPhones();				
			}else{
				// An unknown code returns without sending any Message to the handler.
				return;
			}

			int result_code;
			if(c_responser != null){  
				// Unlike AccountRequester, an empty server description is passed on unchanged; a
				// non-numeric error code throws in parseInt and is reported by the catch as what
				// 1.
				result_code = Integer.parseInt(c_responser.getError());
				if(result_code == 0){
					result_code = 0;
				}else{
					result_code = 1;
				} 
			}else{  
				c_responser = new CallResponser();
				c_responser.setDescription("网络连接失败，请稍候再试！");
				result_code = 1;
			}  
			Message msg = new Message();
			msg.what = result_code;
			msg.obj = c_responser;
			ui_handler.sendMessage(msg);
		} catch (Exception e) {
			c_responser= new CallResponser();
			c_responser.setDescription("网络连接失败，请稍候再试！");			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = c_responser;
			ui_handler.sendMessage(msg); 
		}
	}

	//普通拨打处理
	public CallResponser commonCall(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.CALL_SI, callCode, callerPhone, RequestParams.SOFT_VERSION);
		// getRequestParams is not rebuilt here. On a fresh instance it is null and adds nothing,
		// but a map left by an earlier getFriendCallInfo or getFriendPhones on the same object is
		// appended again.
		requestUrl.append(this.paramsAppend(getRequestParams));


		// The account travels in the POST body; commonCall and friendCall differ only in cd.
		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", callAccount);
		String postDataStr = this.paramsAppend(postRequestParams);

		return (CallResponser)sendPostRequest(requestUrl.toString(), postDataStr, RequestParams.CALL_SI, callCode);
	}

	//好友拨打处理
	public CallResponser friendCall(){		
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.CALL_SI, callCode, callerPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));

		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", callAccount);
		String postDataStr = this.paramsAppend(postRequestParams);


		return (CallResponser)sendPostRequest(requestUrl.toString(), postDataStr, RequestParams.CALL_SI, callCode);
	}

	//好友拨打的信息获取并处理
	public CallResponser getFriendCallInfo(){	
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", callAccount);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.CALL_SI, callCode, callerPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (CallResponser)sendGetRequest(requestUrl.toString(), RequestParams.CALL_SI, callCode);
	}

	//获取已保存的好友电话号码
	public CallResponser getFriendPhones(){
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", callAccount);

		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.CALL_SI, callCode, callerPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));		
		return (CallResponser)sendGetRequest(requestUrl.toString(), RequestParams.CALL_SI, callCode);
	}

	//保存好友电话号码到服务器
	public CallResponser setFriendPhones(){
		StringBuilder requestUrl = this.mainParamsAppend(RequestParams.CALL_SI, callCode, callerPhone, RequestParams.SOFT_VERSION);
		requestUrl.append(this.paramsAppend(getRequestParams));

		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("ap", callAccount);
		// An empty pc is dropped by paramsAppend, so then only ap is sent.
		postRequestParams.put("pc", callParamCode);
		String postDataStr = this.paramsAppend(postRequestParams);


		return (CallResponser)sendPostRequest(requestUrl.toString(), postDataStr, RequestParams.CALL_SI, callCode);
	}

	/**
	 * 保存拨打记录信息
	 */
	private void saveRecodeInfo(){
		// Any exception ends the loop and is discarded, so the caller sees no error, and records
		// saved before it are not rolled back here.
		try {
			// All records written in one call share this single timestamp, taken before the loop.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			int len = phones.length;
			String[] names = new String[len];
			// Without names the array stays full of nulls with length len, so every entry falls
			// back to the contact lookup.
			if(call_name!=null && !call_name.equals("")){
				names = call_name.split(",");
			}
			
			for(int i=0;i<len;i++){
				// Empty phone entries are skipped and get no record.
				if(!phones[i].equals("")){
					HBRecordInfo recode = new HBRecordInfo();
					recode.date(date);
					recode.status(2);
					if(names[i]!=null && !names[i].equals("")){
						recode.name(names[i]);
					}else{
						// Name fallback order: the supplied name, then the contact name for the
						// number, then the number itself.
						String call_name = HBContactManage.getContactNameFromPhoneNum(MaxApplication.getInstance(), phones[i]);
						if(!call_name.equals("")){
							recode.name(call_name);
						}else{
							recode.name(phones[i]);
						}
					}
					recode.phone(phones[i]);
					HBRecordUtil.saveRecord(recode);
				}
			}
		} catch (Exception e) {			
		}
	}
}
