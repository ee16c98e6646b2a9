/*
 * Shared base for requesters that builds query strings, sends GET and POST through HBServerConn to
 * a domain chosen by DomainManager, and parses replies with XmlParser. When the connection fails
 * or the reply is empty, it retries once on another domain. Subclasses fill getRequestParams or
 * postRequestParams, build the URL with mainParamsAppend plus paramsAppend, then call a sender.
 * The counter field is shared by every sender on the instance and never reset, so the retry budget
 * belongs to the object, not to each call.
 */
package com.elneren.services.request;

import com.elneren.app.HBDebugInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.http.DomainManager;
import com.elneren.services.http.HBServerConn;
import com.elneren.services.response.BaseResponser;
import com.elneren.services.response.XmlParser;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*************************************
 * 
 * 基类功能的实现：
 * 参数拼接、GET/POST请求，以及网络异常下的切换域名重试
 * 
 * *****************************************/


public class BaseRequester implements IRequesterTools {
	/**
	 * Failure count for retries; the GET and POST senders stop after the second failure (counter >
	 * 1), and sendRegedit stops after the third (counter > 2).
	 */
	public int counter = 0;

	/**
	 * Scratch maps that subclass methods overwrite per request; they keep their contents between
	 * calls on the same instance.
	 */
	public Map<String, String> getRequestParams;
	public Map<String, String> postRequestParams;

	//注册操作
	public BaseResponser sendRegedit(){
		BaseResponser responser = null;
		String requestJsp = "/nus.jsp";
		// Uses a fixed host and page instead of DomainManager, so this path never switches
		// domains.
		HBServerConn conn = new HBServerConn(HBServerConn.GET, "http://203.0.113.10", requestJsp, "");		
		int ret = conn.getRegedit();

		switch (ret) {
		case -2:	
			counter++;
			// Each -2 result waits one second, blocking the calling thread, and recurses while
			// counter stays at most 2; from a fresh object that allows three attempts in total.
			if(counter <= 2){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				responser = sendRegedit();
			}
			break;
		case 0:
			String resMsg = conn.getResponseMsg();
			System.out.println("resMsg =======> " +resMsg);
			HBDebugInfo.showDebug("resMsg------------>", resMsg);
			// A success code with an empty body is treated like a connection failure and retried
			// under the same budget.
			if("".equals(resMsg)){
				counter ++;
				if(counter <= 2){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					responser = sendRegedit();
				}
				break;
			}
			responser = new BaseResponser();
			responser.setDescription(resMsg);
			responser.setError("0");
			break;
		default:
			break;
		}
		// Every exhausted or unrecognised result ends here with error "1-" and an empty
		// description instead of null.
		if(responser == null){
			responser = new BaseResponser();
			responser.setDescription("");
			responser.setError("1-");
		}
		return responser;
	}




	/**
	 * get 数据请求操作
	 */
	@Override
	public BaseResponser sendGetRequest(String getParams,int si,String cd){
		// The domain group depends on both the service id and the command code; an empty domain or
		// webApp returns null before any network call.
		String domainGroupFlag = DomainManager.getGroupFlag(si, cd);
		String domain = DomainManager.getMastDomainByGroup(domainGroupFlag);
		String webApp = HBSystemInfo.getDomainpage();		
		BaseResponser responser = null;

		if("".equals(domain) || "".equals(webApp)){
			return null;
		}else{
			HBServerConn conn = new HBServerConn(HBServerConn.GET, domain, webApp, getParams);		
			int ret = conn.send();
			// -3 and unknown codes give up at once, while -2 and an empty body fall through to the
			// single retry below.
			switch (ret) {
			case -3:
				return null;
			case -2:
				break;
			case 0:
				String responseStr = conn.getResponseMsg();
				HBDebugInfo.showDebug("tag------------------content=>", ""+responseStr);
				if(responseStr != null && !responseStr.equals("")){
					XmlParser parser = new XmlParser(si,responseStr);
					parser.build();
					responser = parser.getResponser();
					if(responser!=null){
						DomainManager.replaceDomain(responser.getInvalidateDomain(), responser.getUpdateDomain(), responser.getDomainGroup(), responser.getDomainZBFlag());
					}
					return responser;
				}
				break;
			default:
				return null;
			}
			// 连接失败或返回为空时，切换域名重试一次
			counter ++;	
			if(counter > 1)	return null;
			// changeDomain must run before the recursive call, because that call rereads the
			// master domain for the group and so reaches the new one.
			DomainManager.changeDomain(domainGroupFlag);
			String conflag = "";
			// The failed domain is sent back as fh, using "?fh=" only when there are no other
			// parameters; e.g. "si=5&cd=0002" becomes "si=5&cd=0002&fh=" followed by the old
			// domain.
			conflag = getParams != null && !"".equals(getParams)?"&fh=":"?fh=";
			responser = sendGetRequest(getParams+conflag+domain,si,cd);
			if(responser!=null){
				// The recursive call has already applied any domain update, so this repeats it
				// with the same values.
				DomainManager.replaceDomain(responser.getInvalidateDomain(), responser.getUpdateDomain(), responser.getDomainGroup(), responser.getDomainZBFlag());
			}
			return responser;
		}


	}

	@Override
	public BaseResponser sendPostRequest(String getParams,String postParams,int si,String cd){
		String domainGroupFlag = DomainManager.getGroupFlag(si, cd);
		String domain = DomainManager.getMastDomainByGroup(domainGroupFlag);
		String webApp = HBSystemInfo.getDomainpage();	

		BaseResponser responser = null;

		if("".equals(domain) || "".equals(webApp)){
			return null;
		}else{
			HBServerConn conn = new HBServerConn(HBServerConn.POST, domain, webApp, getParams, postParams);		
			int ret = conn.send();
			switch (ret) {
			case -3:
				return null;
			case -2:
				break;
			case 0:
				String responseStr = conn.getResponseMsg();
				HBDebugInfo.showDebug("tag------------------content=>", ""+responseStr);
				if(responseStr != null && !responseStr.equals("")){
					XmlParser parser = new XmlParser(si,responseStr);
					parser.build();
					responser = parser.getResponser();
					if(responser!=null){
						DomainManager.replaceDomain(responser.getInvalidateDomain(), responser.getUpdateDomain(), responser.getDomainGroup(), responser.getDomainZBFlag());
					}
					return responser;
				}
				break;
			default:
				return null;
			}
			// 连接失败或返回为空时，切换域名重试一次
			counter ++;	
			if(counter > 1)	return null;
			String conflag = "";
			DomainManager.changeDomain(domainGroupFlag);
			// Only the query string gets the fh marker; the POST body is resent unchanged.
			conflag = getParams != null && !"".equals(getParams)?"&fh=":"?fh=";
			responser = sendPostRequest(getParams+conflag+domain,postParams,si,cd);
			if(responser!=null){
				DomainManager.replaceDomain(responser.getInvalidateDomain(), responser.getUpdateDomain(), responser.getDomainGroup(), responser.getDomainZBFlag());
			}
			return responser;
		}
	}


	/**
	 * 生成业务协议
	 */
	public StringBuilder mainParamsAppend(int si,String cd, String pn, String vi) {
		StringBuilder strBuilder = null;
		// Returns null when si is not positive or cd is null or empty, so callers that append to
		// the result throw in that case.
		if (si <= 0){
			return strBuilder;
		}else if (cd == null || cd.equals("")){
			return strBuilder;
		}
		strBuilder = new StringBuilder();
		strBuilder.append("si").append("=").append(si);
		strBuilder.append("&").append("cd").append("=").append(cd);

		if(!pn.equals("")){
			strBuilder.append("&").append("pn").append("=").append(pn);
		}

		strBuilder.append("&").append("vi").append("=").append(vi);
		// Example: si 5, cd "0002", pn "" and vi "2.0" give "si=5&cd=0002&vi=2.0&vc=" followed by
		// HBSystemInfo.getF().
		strBuilder.append("&").append("vc").append("=").append(HBSystemInfo.getF());
		return strBuilder;
	}

	/**
	 * 设置传参数
	 */
	@Override
	public String paramsAppend(Map<String,String> params){
		/**
		 * 数据集合为空处理
		 */
		if(params == null || params.size()==0){
			return "";
		}
		StringBuilder strBuilder = new StringBuilder();
		Set<String> keyset = params.keySet();
		Iterator<String> it = keyset.iterator();

		// HashMap iteration order is unspecified, so parameter order can vary. Every pair starts
		// with "&" and pairs with empty values are skipped, e.g. {ap=abc, pc=""} yields "&ap=abc".
		while (it.hasNext()) {
			String key = it.next();
			String value = params.get(key);
			if(!value.equals("")){
				strBuilder.append("&").append(key).append("=").append(value);
			}			
		}
		return strBuilder.toString();
	}
}
