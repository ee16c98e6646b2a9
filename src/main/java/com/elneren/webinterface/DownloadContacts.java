/*
 * Fetches the user's contact list from the web interface and parses the XML reply into
 * HBContactInfo objects. The constructor fixes the function code, service id and encoded
 * credential, then resolves the host through DomainManager. run() goes through
 * InterfaceBase.Perform: build the query, make the HTTP request, parse only on status 200, then
 * notify the handler with CMD_DOWNLOAD_CONTACTS.
 */
package com.elneren.webinterface;

import android.os.Handler;
import android.util.Xml;

import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.services.http.DomainManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadContacts extends InterfaceBase {
	
	private List<HBContactInfo> lstContacts_;
	
	/**
	 * pg_ is not changed here, so each run asks for page 1 with 100 records per page.
	 */
	private int pg_/*页码*/ = 1, ps_/*每页记录数*/ = 100;
	
	public DownloadContacts(Handler notify){
		notifyHandler_ = notify;
		cd_ = "0002";
		si_ = 19;
		// Escaped, then passed through Tools.k. InterfaceBase hides this ap value in its request
		// log.
		ap_ = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));
		cmdType_ = InterfaceConst.CMD_DOWNLOAD_CONTACTS;
		
		String groupFlag = DomainManager.getGroupFlag(si_, cd_);
		hostUrl_ = DomainManager.getMastDomainByGroup(groupFlag);
		// The host ends with '?', so rawReq_ appended to it forms the query string.
		hostUrl_ = hostUrl_ + HBSystemInfo.getDomainpage() + "?";
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
	    StringBuilder builder = new StringBuilder();  
		builder.append("cd=").append(cd_).append("&").			//请求功能号
				append("si=").append(si_).append("&").
				append("vi=").append(HBSystemInfo.getVersion()).append("&").			//版本号
				append("vc=").append(HBSystemInfo.getF()).append("&").							//ver code
				append("ap=").append(ap_).append("&").			//应用(account password)
				append("pg=").append(pg_).append("&").			//页码
				append("ps=").append(ps_);						//每页记录数
		rawReq_ = builder.toString();
	}
	
	@Override
	protected void ParseResult() {
		StringReader reader = new StringReader(rawRsp_);
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(reader);
			HBContactInfo currentContact = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The parser begins at START_DOCUMENT, so the list is created whenever
						// parsing starts. It stays null if ParseResult never runs because the HTTP
						// status was not 200.
						lstContacts_ = new ArrayList<HBContactInfo>();
						break;
					case XmlPullParser.START_TAG:
						if ("response".equalsIgnoreCase(parser.getName())) {
							// Overwrites the HTTP status held in finalResult_. If the attribute is
							// missing, finalResult_ stays 200 rather than 0, so
							// isOperationSuccess() reports false.
							String szTmp = parser.getAttributeValue("", "error");	//<0 系统错误
							if(szTmp != null)
								finalResult_/* 接口响应代码 */= Integer.parseInt( szTmp );
							failReason_/* 接口描述 */ = parser.getAttributeValue("", "description");
						}
						else if ("contact".equalsIgnoreCase(parser.getName())) {
							currentContact = new HBContactInfo();
							String szFirName = parser.getAttributeValue("", "fn");			//FirstName
							String szLastName = parser.getAttributeValue("", "ln");			//LastName
							// Last name comes first, and a missing part counts as "". For example,
							// ln="Li" and fn="Lei" give "LiLei".
							currentContact.user_name = (szLastName == null ? "" :szLastName) + 
								(szFirName == null ? "" : szFirName);
							
							String szEmail = parser.getAttributeValue("", "email");			//email
							if(szEmail != null)
							{
								HashMap<String, Object> mailMap = new HashMap<String, Object>();
								mailMap.put(HBContactManage.CON_EMAIL, szEmail );
								// Each email is stored as a one-entry map keyed by CON_EMAIL, the
								// form HBContactManage uses.
								currentContact.email_address.add(mailMap);
							}
						}
						else if ("phone".equalsIgnoreCase(parser.getName())) {
							// Phones attach to the most recently opened contact, so phone elements
							// must sit inside a contact element.
							String szPhone = parser.getAttributeValue("", "pn");			//Phone
							if( szPhone != null){
								HashMap<String, Object> numMap = new HashMap<String, Object>();
								numMap.put(HBContactManage.CON_PHONE, szPhone );
								currentContact.cont_phones.add(numMap);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("contact".equalsIgnoreCase(parser.getName())) {
							//有效的联系人
							if(currentContact != null && lstContacts_ != null)
							{
								// A contact is stored only at its closing tag. Clearing
								// currentContact prevents it from being added twice.
								lstContacts_.add(currentContact);
								currentContact = null;
							}
						}
						break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			// Parse failures replace the result code so UpNotify reports XML_FAILED; contacts read
			// before the error stay in the list.
			finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
			e.printStackTrace();
		} catch (IOException e) {
			finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
			e.printStackTrace();
		}
	}
}
