/*
 * Sends a text message to another user through the server as a POST request. The constructor
 * stores the peer and the text, sets the command fields and ap_, resolves hostUrl_ and sets
 * isPostMethod_. BuildParams puts the encoded message into postData_ and also places the peer
 * account in the query string. ParseResult reads only the error code and description from the
 * response element.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SmsChat extends InterfaceBase {
    private String peerUser_;
    private String content_;

    public SmsChat(Handler notifyHandler, String peerUser, String content) {
        notifyHandler_ = notifyHandler;
        peerUser_ = peerUser;
        content_ = content;
        cd_ = "0104";
        si_ = 21;
        cmdType_ = InterfaceConst.CMD_SMS_CHAT;
        ap_ = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));

        // setup domain
        String group = DomainManager.getGroupFlag(si_, cd_);
        this.hostUrl_ = DomainManager.getMastDomainByGroup(group);
        this.hostUrl_ += HBSystemInfo.getDomainpage() + "?";
        // Marks this request for the POST path, and BuildParams fills postData_ for it.
        isPostMethod_ = true;
    }

    @Override
    public void run() {
        Perform();
    }

    @Override
    protected void BuildParams() {
        // The payload joins the peer and the text with fixed labels; peer "u1" and text "hi" give
        // "account:u1|SMS:hi" before escaping and Tools.k.
        String pc = "account:" + peerUser_ + "|SMS:" + content_;
        postData_ = "pc=" + Tools.k(Tools.escape(pc));

        StringBuilder params = new StringBuilder();
        // The peer account goes both inside the encoded body and unencoded as pa in the query
        // string.
        params.append("cd=").append(cd_).append("&").append("si=").append(si_)
                .append("&").append("vi=").append(HBSystemInfo.getVersion())
                .append("&").append("vc=").append(HBSystemInfo.getF())
                .append("&").append("ap=").append(ap_).append("&").append("pa=")
                .append(peerUser_);

        rawReq_ = params.toString();
    }

    @Override
    protected void ParseResult() {
        StringReader stringReader = new StringReader(rawRsp_);
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Only the response element is examined: its error attribute, when present,
                    // becomes finalResult_, and description is copied as is, or null when it is
                    // absent.
                    if ("response".equalsIgnoreCase(parser.getName())) {
                        String szTmp = parser.getAttributeValue("", "error");
                        if (szTmp != null) {
                            finalResult_ = Integer.parseInt(szTmp);
                        }

                        failReason_ = parser
                                .getAttributeValue("", "description");
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and read failures set the same result code.
            finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
            e.printStackTrace();
        } catch (IOException e) {
            finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
            e.printStackTrace();
        }

    }

}
