/*
 * Requests the user's IM friends from the web interface and parses each vcard element of the XML
 * reply into a WebIMContact, read later through getIMContacts. It follows the InterfaceBase flow
 * with its own service id, function code and CMD_DOWNLOAD_IM_CONTACTS.
 */
package com.elneren.webinterface;

import android.os.Handler;
import android.util.Xml;

import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.services.http.DomainManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryFriendsInfo extends InterfaceBase {

	private List<WebIMContact> friends_;
	/**
	 * Only page 1 of 100 is requested; the query sends ps before pg.
	 */
	private int pageIndex_ = 1, pageSize_ = 100;
	
	public QueryFriendsInfo(Handler notify){
		notifyHandler_ = notify;
		cmdType_ = InterfaceConst.CMD_DOWNLOAD_IM_CONTACTS;
		si_ = 21;
		cd_ = "0101";
		ap_ = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));
		
		String groupFlag = DomainManager.getGroupFlag(si_, cd_);
		hostUrl_ = DomainManager.getMastDomainByGroup(groupFlag);
		hostUrl_ = hostUrl_ + HBSystemInfo.getDomainpage() + "?";
	}

	public List<WebIMContact> getIMContacts(){
		// Null until ParseResult has run, which happens only when the HTTP status was 200.
		return friends_;
	}
	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder builder = new StringBuilder();
		builder.append("cd=").append(cd_).append("&").
			append("si=").append(si_).append("&").
			append("vi=").append(HBSystemInfo.getVersion()).append("&").
			append("vc=").append(HBSystemInfo.getF()).append("&").
			append("ap=").append(ap_).append("&").
			append("ps=").append(pageSize_).append("&").
			append("pg=").append(pageIndex_);						//页码
		rawReq_ = builder.toString();
	}

	@Override
	protected void ParseResult() {
		StringReader reader = new StringReader(rawRsp_);
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(reader);
			WebIMContact currentFriend = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						friends_ = new ArrayList<WebIMContact>();
						break;
					case XmlPullParser.START_TAG:
						if ("response".equalsIgnoreCase(parser.getName())) {
							String szTmp = parser.getAttributeValue("", "error");	//<0 系统错误
							if(szTmp != null)
								finalResult_/* 接口响应代码 */= Integer.parseInt( szTmp );
							failReason_/* 接口描述 */ = parser.getAttributeValue("", "description");
						}
						else if("vcard".equalsIgnoreCase(parser.getName())){
							currentFriend = new WebIMContact();
							currentFriend.imAccount_ = parser.getAttributeValue("", "account");
							currentFriend.nickName_ = parser.getAttributeValue("", "nickname");
							String encryptPhone = parser.getAttributeValue("", "phone");
							// The phone attribute arrives encrypted; PhoneNumberEncryption.Decrypt
							// turns it into the stored number.
							currentFriend.phone_ = PhoneNumberEncryption.Decrypt(encryptPhone);
							String szGender = parser.getAttributeValue("", "role");
							// Only the value "女" sets FEMALE; any other role keeps WebIMContact's
							// default gender.
							if(szGender != null && "女".equalsIgnoreCase(szGender)){
								currentFriend.gender_ = WebIMContact.FEMALE;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("vcard".equalsIgnoreCase(parser.getName())){
							// Adds the friend built since the matching opening vcard tag.
							friends_.add(currentFriend);
						}
						break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
			e.printStackTrace();
		} catch (IOException e) {
			finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
			e.printStackTrace();
		}
	}

}
