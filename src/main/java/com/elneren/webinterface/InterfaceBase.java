/*
 * Base for blocking HTTP web-interface requests that run as a Runnable and report to a Handler.
 * Subclasses set the handler, command type, host and request fields, and implement BuildParams to
 * fill rawReq_ and ParseResult to read rawRsp_. Perform runs BuildParams, then ExecuteTask, then
 * ParseResult only on HTTP 200, and finally UpNotify. finalResult_ starts as
 * INTERFACE_RESULT_HTTP_FAILED, becomes the HTTP status once a response arrives, and ParseResult
 * may replace it with the server's error code or XML_FAILED.
 */
package com.elneren.webinterface;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/*接口基类
 * 定义协议基础方法
 */
public abstract class InterfaceBase implements Runnable {
	protected Map<String, String> requestParams_; 	//请求参数列表

	/**
	 * When true, rawReq_ still goes in the URL and postData_ becomes the form-encoded body.
	 */
	protected boolean isPostMethod_ = false; //请求方式
	protected String postData_;
	protected Handler notifyHandler_;		//请求结果通知Handler
	protected int cmdType_;					//接口命令号
	
	/**
	 * If the request throws, this stays HTTP_FAILED and httpResultCode_ stays 0, so ParseResult is
	 * skipped.
	 */
	protected int finalResult_	= InterfaceConst.INTERFACE_RESULT_HTTP_FAILED;	//请求结果(包含HTTP错误和XML异常)
	protected int httpResultCode_;         	//HTTP应答
	protected String failReason_;			//失败原因
	
	protected String rawReq_;	//原始请求数据:  参数列表格式: key1=value1&key2=value2...
	protected String rawRsp_;	//原始回应数据
	
	protected String hostUrl_;	//Host
	
	protected String cd_,ap_;
	protected int si_;
	
	
	protected final static int MAX_RETRY_TIMES = 3;
	private final static String	IN_TAG  = "MAX INTERFACE <--";
    private final static String	OUT_TAG = "MAX INTERFACE -->";
	
	/**
	 * Milliseconds: 5 s to connect, 10 s waiting for data.
	 */
	protected static final int HTTP_TIME_OUT = 5000;
	protected static final int HTTP_SO_TIME_OUT = 10000;
	
	
	protected void ExecuteTask()	//执行阻塞请求
	{
		
		try {
			
			final HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");  
	        
	        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
	        HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIME_OUT);
	  
	        final HttpClient httpclient = new DefaultHttpClient(httpParams);  

	        // The ap credential is masked before logging.
	        Log.d(OUT_TAG, hostUrl_ + maskAccountParam(rawReq_));
	        HttpResponse httpResponse = null;

	        if(isPostMethod_){
	        	//POST
	        	final HttpPost request = new HttpPost(hostUrl_ + rawReq_);
	        	StringEntity se = new StringEntity(postData_, "UTF-8");
	        	se.setContentType("application/x-www-form-urlencoded");
	        	request.setEntity(se);
	        	
	        	httpResponse = httpclient.execute(request);
	        }
	        else{
	        	//GET
	        	final HttpGet request = new HttpGet(hostUrl_ + rawReq_);
	        	
	        	httpResponse = httpclient.execute(request);
	        }
	        // The body is read before the status, both as UTF-8.
	        rawRsp_ = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");	//HTTP VALUES
	        httpResultCode_ = httpResponse.getStatusLine().getStatusCode();
	        Log.d(IN_TAG, String.valueOf(httpResultCode_) + " " + rawRsp_);
	        // For example 200 here, until ParseResult replaces it with the server's code.
	        finalResult_ = httpResultCode_;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private static String maskAccountParam(String req)
	{
		if (req == null) {
			return null;
		}
		// Matches ap only at the start or after '&'. For example, "cd=0002&ap=xyz&pg=1" becomes
		// "cd=0002&ap=***&pg=1", while "map=1" is untouched.
		return req.replaceAll("(^|&)ap=[^&]*", "$1ap=***");
	}
	
	public boolean isHttpSuccess()
	{
		// Only status 200 counts; any other 2xx is treated as failure.
		return (httpResultCode_ == HttpStatus.SC_OK);
	}
	
	public boolean isOperationSuccess()
	{
		return (finalResult_ == InterfaceConst.INTERFACE_RESULT_SUCC);
	}
	
	public int GetLastError()
	{
		return finalResult_;
	}

	protected void UpNotify()		//UI通知
	{
		// obj carries this object so the receiver can read the subclass's parsed data.
		Message mMsg = notifyHandler_.obtainMessage();
		mMsg.what = cmdType_;	//消息标识
		mMsg.arg1 = finalResult_; //XML命令结果
		mMsg.arg2 = httpResultCode_;					//http错误码 (200,404,500)
		mMsg.obj = this;	//带表协议对象	
		notifyHandler_.sendMessage(mMsg);
	}
	
	protected void Perform()
	{
		BuildParams();
		
		ExecuteTask();	//阻塞执行
		
		if(isHttpSuccess())		//成功应答
		{
			ParseResult();
		}
		
		UpNotify();
	}

	/**
	 * Codes not listed, such as 404 or UNKNOWN_FAILED, fall to the default branch. If failReason_
	 * is null there, the text ends in "null".
	 */
	public String GetErrorDescription(int error_code)	//获取错误信息
	{
		String ret = null;
		
		switch(error_code)
		{
		case InterfaceConst.INTERFACE_RESULT_HTTP_FAILED:
			ret = "无法链接到服务器, 请检查网络状态";
			break;
		case InterfaceConst.INTERFACE_RESULT_NOT_ENOUGH_MONEY:
			ret = "余额不足";
			break;
			
		case InterfaceConst.INTERFACE_RESULT_WRONG_ACCOUNT:
			ret = "账号错误";
			break;
			
		case InterfaceConst.INTERFACE_RESULT_WRONG_PASSWORD:
			ret = "密码错误";
			break;
			
		case InterfaceConst.INTERFACE_RESULT_NOT_RECHARGE:
			ret = "该账户无充值记录";
			break;
			
		case InterfaceConst.INTERFACE_RESULT_XML_FAILED:
			ret = "协议解析出错";
			break;
			
		case InterfaceConst.INTERFACE_RESULT_ACCOUNT_EXPIRE:
			ret = "账号过期";
			break;
		
		case InterfaceConst.INTERFACE_RESULT_SUCC:
			ret = "成功";
			break;
			
		default:
			ret = "失败: " + failReason_;
			break;
		}
		return ret;
	}
	
	protected abstract void BuildParams();
	protected abstract void ParseResult();
	
	
}
