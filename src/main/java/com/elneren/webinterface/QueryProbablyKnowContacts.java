/*
 * Queries a paged list of contacts from a server and turns the XML reply into Contact objects. The
 * constructor fixes the command fields cd_, si_ and cmdType_, derives ap_ from the stored account
 * credentials, and resolves hostUrl_ from the domain group for that si_/cd_ pair. BuildParams then
 * turns those fields into the query string. ParseResult reads the inherited rawRsp_ into
 * imProbablyKnowContacts_, finalResult_ and failReason_, and run only delegates to the inherited
 * Perform.
 */
package com.elneren.webinterface;

import android.os.Handler;
import android.util.Xml;

import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.Contact;
import com.elneren.servers.base.Tools;
import com.elneren.services.http.DomainManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryProbablyKnowContacts extends InterfaceBase {

    /**
     * Nothing in this class changes pg_, so it is always 1 and only the first page of up to ps_
     * entries is requested.
     */
    private int pg_ = 1;// response page
    private int ps_ = 100; // page size
    private List<Contact> imProbablyKnowContacts_;

    public QueryProbablyKnowContacts(Handler handler) {
        notifyHandler_ = handler;
        cd_ = "0901";
        si_ = 21;
        cmdType_ = InterfaceConst.CMD_QUERY_PROBABLY_KNOW_CONTACTS;
        ap_ = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));

        // setup domain
        String group = DomainManager.getGroupFlag(si_, cd_);
        this.hostUrl_ = DomainManager.getMastDomainByGroup(group);
        // hostUrl_ ends with "?" so that the query string built in BuildParams can be appended to
        // it directly.
        this.hostUrl_ += HBSystemInfo.getDomainpage() + "?";
    }

    /**
     * Stays null until ParseResult reaches a document start, so callers must check for null before
     * iterating.
     */
    public List<Contact> getImProbablyKnowContacts_() {
        return imProbablyKnowContacts_;
    }

    // build http get params
    @Override
    protected void BuildParams() {
        StringBuilder params = new StringBuilder();
        // The parameters are joined in a fixed order and appended as they are, with no URL
        // encoding here; with the defaults the tail reads "&pg=1&ps=100".
        params.append("cd=").append(cd_).append("&").append("si=").append(si_)
                .append("&").append("vi=").append(HBSystemInfo.getVersion())
                .append("&").append("vc=").append(HBSystemInfo.getF())
                .append("&").append("ap=").append(ap_).append("&").append("pg=")
                .append(pg_).append("&").append("ps=").append(ps_);

        rawReq_ = params.toString();
    }

    @Override
    protected void ParseResult() {
        StringReader stringReader = new StringReader(rawRsp_);
        XmlPullParser parser;

        Contact tmpContact = null;

        try {
            parser = Xml.newPullParser();
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // A fresh list is created at the document start, so each parse replaces the
                    // previous result rather than extending it.
                    imProbablyKnowContacts_ = new ArrayList<Contact>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("response".equalsIgnoreCase(parser.getName())) {
                        String szTmp = parser.getAttributeValue("", "error");
                        if (szTmp != null) {
                            // The error attribute overrides finalResult_ only when it is present;
                            // otherwise the earlier value stays.
                            finalResult_ = Integer.parseInt(szTmp);
                        }
                        failReason_ = parser.getAttributeValue("", "description");
                    }
                    else if ("vcard".equalsIgnoreCase(parser.getName())) {
                        String szTmp =  parser.getAttributeValue("","account");
                            // A vcard's account and nickname come only from its attributes, and
                            // the contact stays pending until its closing tag.
                            tmpContact = new Contact(szTmp);
                            tmpContact.setName(parser.getAttributeValue("", "nickname"));
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // A contact is stored only on its matching end tag, so a vcard that is cut off
                    // by a parse error is never added.
                    if ("vcard".equalsIgnoreCase(parser.getName())
                            && tmpContact != null
                            && imProbablyKnowContacts_ != null) {
                        imProbablyKnowContacts_.add(tmpContact);
                        tmpContact = null;
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and read failures map to the same result code, and contacts added before the
            // failure remain in the list.
            finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
            e.printStackTrace();
        } catch (IOException e) {
            finalResult_ = InterfaceConst.INTERFACE_RESULT_XML_FAILED;
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Perform();
    }
}
