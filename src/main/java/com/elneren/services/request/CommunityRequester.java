/*
 * Runs one community-platform request on a worker thread and reports the outcome to a UI Handler.
 * A caller fills the fields through setParameter or setMsgParameter; run then picks one of four
 * request builders by command code. Each builder joins the main URL parameters with its own GET
 * parameters, adds POST parameters for 0002 and 0008, and calls the inherited send methods. The
 * error code of the parsed response sets msg.what: 0 for success, 1 otherwise. After a successful
 * 0008 send, saveSmsInfo stores one local SMS record per recipient.
 */
package com.elneren.services.request;

import android.os.Handler;
import android.os.Message;

import com.elneren.app.tools.HBContactManage;
import com.elneren.db.conf.HBSMSInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBSMSUtil;
import com.elneren.project.im.MaxApplication;
import com.elneren.servers.constant.RequestParams;
import com.elneren.services.response.CommunityResponser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 类描述：同城平台请求类
 * 包含：(发短信)传参sms_cd:0008
 *         (收短信)传参sms_cd:0011
 *         (更新短信)传参sms_cd:0001
 *         (填写个人资料)传参sms_cd:0002
 */
public class CommunityRequester extends BaseRequester implements Runnable {

	private Handler ui_handler;
	private CommunityResponser com_responser;

	private String command = "";// 0001:更新短信,0002:填写个人资料,0008:发送短信,0011:收取短信
	private String accountPsw = "";
	private String referenceCode = "";// 短信内容或个人资料内容
	private String targetPhone = "";
	private String recive_name = "";
	private String recive_phone = "";// 接收人手机号
	private String recive_content = "";// 短信内容
	private String userPhone = "";
	private String groupCode = "";
	private String zone = "";

	/**
	 * 设置请求参数(含更新短信所需参数)
	 */
	public void setParameter(Handler handler, String sms_cd, String sms_ap,
			String sms_pc, String sms_pa, String sms_name,String sms_g, String sms_z) {
		// Leaves recive_phone and recive_content untouched, so only setMsgParameter prepares the
		// data that saveSmsInfo reads after a 0008 send.
		ui_handler = handler;
		command = sms_cd;
		accountPsw = sms_ap;
		referenceCode = sms_pc;
		targetPhone = sms_pa;
		recive_name = sms_name;
		groupCode = sms_g;
		zone = sms_z;
		// The user phone is read from HBSystemInfo when the parameters are set, not when run
		// executes.
		userPhone = HBSystemInfo.getUserPhone();
	}

	/**
	 * 设置发短信请求参数，发送成功后的短信息据此缓存至本地
	 */
	public void setMsgParameter(Handler handler, String sms_cd, String sms_ap,
			String sms_pc, String sms_pa, String sms_name,String content, String sms_z) {
		ui_handler = handler;
		command = sms_cd;
		accountPsw = sms_ap;
		referenceCode = sms_pc;
		targetPhone = sms_pa;
		recive_name = sms_name;
		// The target phone string doubles as the recipient list; saveSmsInfo later splits it on
		// commas to make one record per number.
		recive_phone = sms_pa;
		recive_content = content;
		zone = sms_z;
		userPhone = HBSystemInfo.getUserPhone();
	}

	/**
	 * An unrecognised command returns before any Message is built, so the handler gets no reply.
	 * Any exception becomes result 1 with the generic network-failure description, and that
	 * includes a non-numeric error field rejected by Integer.parseInt.
	 */
	public void run() {
		int result_code;
		Message msg;
		try {
			// 更新短信
			if (command.equals("0001")) {
				com_responser = updateSms();
			}
			// 填写个人信息
			else if (command.equals("0002")) {
				com_responser = setUserInfo();
			}
			// 发送短信
			else if (command.equals("0008")) {
				com_responser = sendSms();
			}
			// 收取信息
			else if (command.equals("0011")) {
				com_responser = getUserInfo();
			} else {
				return;
			}

			// 取对象，是否正确
			if (com_responser != null) {
				// The error field is parsed as an integer: "0" gives success, "3" gives result 1,
				// and "abc" throws and ends in the catch block.
				int errorCode = Integer.parseInt(com_responser.getError());
				if (errorCode == 0) {
					result_code = 0;
					// Only a successful send is cached locally; failed sends and other commands
					// write nothing to the database.
					if(command.equals("0008")){
						saveSmsInfo();//缓存发送成功后的短信息放至本地数据库存
					}
				} else {
					result_code = 1;
				}
			} else {
				// A null response from the send methods counts as a network failure, and a fresh
				// responser carries the description so the handler still receives an object.
				com_responser = new CommunityResponser();
				com_responser.setDescription("网络连接失败，请稍候再试！");
				result_code = 1;
			}

			msg = new Message();
			// 与其处理器相对应
			msg.what = result_code;
			// For 0008 the handler receives only the description String, while every other command
			// receives the CommunityResponser itself, so handlers must cast by command.
			if (command.equals("0008")) {
				msg.obj = com_responser.getDescription();
			} else {
				msg.obj = com_responser;
			}
			ui_handler.sendMessage(msg);
		} catch (Exception e) {

			com_responser = new CommunityResponser();
			com_responser.setDescription("网络连接失败，请稍候再试！");
			msg = new Message();
			msg.what = 1;
			// The failure path keeps the same obj type per command, so the handler's cast matches
			// in both paths.
			if (command.equals("0008")) {
				msg.obj = com_responser.getDescription();
			} else {
				msg.obj = com_responser;
			}
			ui_handler.sendMessage(msg);
		}
	}

	// 更新短信网络请求
	public CommunityResponser updateSms() {
		// get params
		getRequestParams = new HashMap<String, String>();
		// The inherited getRequestParams map is replaced on each call; ap, g and z are appended to
		// the query string after the main parameters.
		getRequestParams.put("ap", accountPsw);
		getRequestParams.put("g", groupCode);
		getRequestParams.put("z", zone);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.COMMUNITY_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (CommunityResponser) sendGetRequest(params.toString(), RequestParams.COMMUNITY_SI, command);
	}

	// 发送短信网络请求
	public CommunityResponser sendSms() {
		// get params
		getRequestParams = new HashMap<String, String>();
		// Target phone and zone travel in the query string, while the content pc and the account
		// value ap go in the POST body.
		getRequestParams.put("pa", targetPhone);
		getRequestParams.put("z", zone);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.COMMUNITY_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));

		// post params
		postRequestParams = new HashMap<String, String>();
		postRequestParams.put("pc", referenceCode);
		postRequestParams.put("ap", accountPsw);
		// get params
		String postData = paramsAppend(postRequestParams);
		return (CommunityResponser) sendPostRequest(params.toString(), postData, RequestParams.COMMUNITY_SI, command);
	}

	// 填写个人资料网络请求
	public CommunityResponser setUserInfo() {
		// get params
		getRequestParams = new HashMap<String, String>();
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.COMMUNITY_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));

		// post params
		postRequestParams = new HashMap<String, String>();
		// Only ap is in the query here; the profile content pc is sent as the POST body.
		postRequestParams.put("pc", referenceCode);
		// get params
		String postData = paramsAppend(postRequestParams);
		return (CommunityResponser) sendPostRequest(params.toString(), postData, RequestParams.COMMUNITY_SI, command);
	}

	// 收去短信网络请求
	public CommunityResponser getUserInfo() {
		// get params
		getRequestParams = new HashMap<String, String>();
		// Receiving uses a GET request whose only extra parameter is ap.
		getRequestParams.put("ap", accountPsw);
		// get main params
		StringBuilder params = mainParamsAppend(RequestParams.COMMUNITY_SI, command, userPhone,
				RequestParams.SOFT_VERSION);
		// get params
		params.append(paramsAppend(getRequestParams));
		return (CommunityResponser) sendGetRequest(params.toString(), RequestParams.COMMUNITY_SI, command);
	}
	

	/**
	 * 缓存发送成功后的短信息放至本地数据库存
	 */
	private void saveSmsInfo() {
	
		String call_name;//联系人名字
		
		//转换成字符串时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");   
	    // One timestamp is taken before the loop, so every recipient's record gets the same date
	    // string.
	    String date = sDateFormat.format(new Date()); 
	    
	    // String.split drops trailing empty entries, and empty entries in the middle, as in
	    // "a,,b", are skipped by the check below.
	    String[] phones = recive_phone.split(",");//接收人电话或集合
	    int len = phones.length;
	    // When no names were given, names stays an array of nulls as long as phones, so each
	    // recipient falls through to the contact lookup.
	    String[] names = new String[len];
	    if(!recive_name.equals("")){
	    	// Names pair with phones by position: with phones "A,B" and names "N", A is stored
	    	// under N, while B takes the lookup path because index 1 is past names.length.
	    	names = recive_name.split(",");//人名手机
	    }
	    for(int i = 0;i<len;i++){
	    
		    if(!phones[i].equals("")){
		    	
		    	HBSMSInfo sms = new HBSMSInfo();
			    //设置属性
				sms.address(phones[i]);
				
				//获取联系人的名字
				if(i >= names.length || names[i] == null || names[i].equals("") || names[i].equals(" ")){
					// A missing, empty or single-space name is replaced by the contact name for
					// the number, or by the number itself when the lookup returns an empty string.
					call_name = HBContactManage.getContactNameFromPhoneNum(MaxApplication.getInstance(), phones[i]);//根据电话得到该联系人的名字		
					if(!call_name.equals("")){
						sms.person(call_name);
					}else{
						sms.person(phones[i]);
					}
				}else{
					sms.person(names[i]);
				}
				sms.date(date);
				sms.type("2");//2表示发送
				// Every record gets the same body, the single message content passed to
				// setMsgParameter.
				sms.body(recive_content);
				
				
				HBSMSUtil.saveSMS(sms);//存放在本地数据库中
		    }
	    }
		
	}

}
