/*
 * Asks the server for the user's account details and its list of service endpoints, for a given
 * account and login mode. The constructor sets the command fields, builds ap_ from the account
 * joined with the saved password, and resolves hostUrl_ from the domain group of si_/cd_.
 * BuildParams sends these as a query string together with the login mode. ParseResult fills the
 * user fields from the response element and collects one ServerInfo per server element into
 * lstServer_, which GetSpecifyServer then searches by type. The getters return 0, 0.0 or null
 * until a parse has set them.
 */
package com.elneren.webinterface;

import android.os.Handler;
import android.util.Xml;

import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.services.http.DomainManager;
import com.elneren.services.response.bean.ServerInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryServerInfo extends InterfaceBase {

    // login mode
    public static final int LOGIN_MODE_VIA_MOBILE = 1;
    /**
     * Both mode values are passed in as loginMode and sent unchanged as the lw parameter.
     */
    public static final int LOGIN_MODE_VIA_ACCOUNT = 2;

    private int loginMode_;
    private int userLevel_;
    private float leftMoney_;
    private String account_, phone_;

    private List<ServerInfo> lstServer_;

    public QueryServerInfo(Handler notifyHandler, String acc, int loginMode) {
        notifyHandler_ = notifyHandler;
        cd_ = "0020";
        si_ = 6;
        loginMode_ = loginMode;

        cmdType_ = InterfaceConst.CMD_QUERY_SERVER_INFORMATION;
        // The account and password are joined with a comma before being escaped and passed through
        // Tools.k; for example, account "a1" gives "a1," followed by the password.
        ap_ = Tools.k(Tools.escape(acc + "," + HBSystemInfo.getPassWord()));

        // setup domain
        String group = DomainManager.getGroupFlag(si_, cd_);
        this.hostUrl_ = DomainManager.getMastDomainByGroup(group);
        this.hostUrl_ += HBSystemInfo.getDomainpage() + "?";
    }

    public int GetUserLevel() {
        return userLevel_;
    }

    public float GetLeftMoney() {
        return leftMoney_;
    }

    public String GetAccount() {
        return account_;
    }

    public String GetPhone() {
        return phone_;
    }

    /**
     * Linear search that returns the first ServerInfo whose server_type equals serverType. It
     * returns null when no response has been parsed or no entry matches, and if the same type is
     * listed twice, the earlier entry wins.
     */
    public ServerInfo GetSpecifyServer(int serverType) {
        ServerInfo ret = null;
        if (lstServer_ == null) {
            return null;
        }

        for (int i = 0; i < lstServer_.size(); ++i) {
            ServerInfo si = lstServer_.get(i);
            if (si.server_type == serverType) {
                ret = si;
                break;
            }
        }

        return ret;
    }

    // 封包必须包含的内容：cd si vc vi ap
    @Override
    protected void BuildParams() {
        StringBuilder params = new StringBuilder();

        // After the fields that every request carries, lw adds the login mode; for example,
        // LOGIN_MODE_VIA_ACCOUNT yields "...&lw=2".
        params.append("cd=").append(cd_).append("&").append("si=").append(si_)
                .append("&").append("vi=").append(HBSystemInfo.getVersion())
                .append("&").append("vc=").append(HBSystemInfo.getF())
                .append("&").append("ap=").append(ap_).append("&").append("lw=")
                .append(loginMode_);

        rawReq_ = params.toString();
    }

    @Override
    protected void ParseResult() {
        StringReader stringReader = new StringReader(rawRsp_);
        XmlPullParser parser;

        ServerInfo tmpServerInfo = null;

        try {
            parser = Xml.newPullParser();
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // lstServer_ is reset at the document start, so a repeated parse does not keep
                    // servers from an earlier response.
                    lstServer_ = new ArrayList<ServerInfo>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("response".equalsIgnoreCase(parser.getName())) {
                        String szTmp = parser.getAttributeValue("", "userLevel");
                        if (szTmp != null) {
                            userLevel_ = Integer.parseInt(szTmp);
                        }

                        // leavemoney is parsed as a float, so "12.5" becomes 12.5f; when the
                        // attribute is absent, the previous value is kept.
                        szTmp = parser.getAttributeValue("", "leavemoney");
                        if (szTmp != null) {
                            leftMoney_ = Float.parseFloat(szTmp);
                        }

                        szTmp = parser.getAttributeValue("", "accountid");
                        // A missing accountid or phone leaves the value already held in place
                        // instead of clearing it.
                        account_ = (szTmp == null ? account_ : szTmp);

                        szTmp = parser.getAttributeValue("", "phone");
                        phone_ = (szTmp == null ? phone_ : szTmp);

                        szTmp = parser.getAttributeValue("", "error");
                        if (szTmp != null) {
                            finalResult_ = Integer.parseInt(szTmp);
                        }
                        failReason_ = parser.getAttributeValue("", "description");
                    } else if ("server".equalsIgnoreCase(parser.getName())) {
                        tmpServerInfo = new ServerInfo();
                        String szType = parser.getAttributeValue("", "type");
                        // type, mp and sp are read as decimal integers, while md, sd and
                        // downloadurl are kept as the strings received.
                        tmpServerInfo.server_type = Integer.parseInt(szType);
                        tmpServerInfo.master_domain = parser.getAttributeValue("",
                                "md");
                        tmpServerInfo.master_port = Integer
                                .parseInt(parser.getAttributeValue("", "mp"));
                        tmpServerInfo.slaver_domain = parser.getAttributeValue(
                                "", "sd");
                        tmpServerInfo.slaver_port = Integer
                                .parseInt(parser.getAttributeValue("", "sp"));
                        tmpServerInfo.apk_url = parser.getAttributeValue("",
                                "downloadurl");
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // A server entry is stored only when its closing tag is reached, so entries
                    // that were completed before a parse error remain in the list.
                    if ("server".equalsIgnoreCase(parser.getName())
                            && tmpServerInfo != null && lstServer_ != null) {
                        lstServer_.add(tmpServerInfo);
                        tmpServerInfo = null;
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Any XML or read failure sets the shared failure code, and fields parsed before the
            // error keep their values.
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
