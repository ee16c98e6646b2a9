/*
 * Uploads the supplied address-book entries to the server in one POST request. The constructor
 * keeps the caller's list, sets the command fields and ap_, resolves hostUrl_ and enables POST.
 * BuildParams serialises each contact to JSON through BuildContactData, encodes the result into
 * postData_ and builds the query string. ParseResult reads nothing from the response.
 */
package com.elneren.webinterface;

import android.os.Handler;
import android.util.Log;

import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.servers.base.Tools;
import com.elneren.services.http.DomainManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadContacts extends InterfaceBase {

    /**
     * pg_ and pt_ are fixed at 1 and sent as is.
     */
    private int pg_ = 1;
    private int pt_ = 1;

    /**
     * The caller's list is kept by reference and read only when BuildParams runs, so later changes
     * to that list affect what is sent.
     */
    private List<HBContactInfo> lstContacts_;

    public UploadContacts(Handler notifyHandler, List<HBContactInfo> lstContacts) {
        notifyHandler_ = notifyHandler;

        lstContacts_ = lstContacts;

        si_ = 19;
        cd_ = "0001";
        ap_ = Tools.k(Tools.escape(HBScreenSwitch.getAccountPsw()));

        cmdType_ = InterfaceConst.CMD_UPLOAD_CONTACTS;

        // setup domain
        String group = DomainManager.getGroupFlag(si_, cd_);
        this.hostUrl_ = DomainManager.getMastDomainByGroup(group);
        this.hostUrl_ += HBSystemInfo.getDomainpage() + "?";
        isPostMethod_ = true;
    }

    @Override
    public void run() {
        Perform();
    }

    /**
     * Builds "um:1" followed by "|contact:" and one JSON object per contact. For example, one
     * contact named "A" with phone "123" gives
     * um:1|contact:{"fn":"","ln":"A","phones":[{"pt":"1","pn":"123"}]}, although the key order may
     * vary. An empty list yields just "um:1".
     */
    private String BuildContactData() {
        String cmd = "um:1";

        if (lstContacts_.size() > 0) {
            for (int i = 0; i < lstContacts_.size(); ++i) {
                cmd += "|contact:";

                HBContactInfo con = lstContacts_.get(i);
                JSONObject jsonObj = new JSONObject();
                // A JSONException affects only this contact's object, and the loop continues with
                // the next contact.
                try {
                    // fn is always empty, and the whole user_name goes into ln.
                    jsonObj.put("fn", "");
                    jsonObj.put("ln", con.user_name);

                    JSONArray phones = new JSONArray();
                    for (int j = 0; j < con.cont_phones.size(); ++j) {
                        JSONObject phone = new JSONObject();
                        // Every number is tagged with type "1", whatever kind of number it is.
                        phone.put("pt", "1");
                        phone.put(
                                "pn",
                                con.cont_phones.get(j).get(
                                        HBContactManage.CON_PHONE_MULT)
                                        .toString());
                        phones.put(phone);
                    }
                    jsonObj.put("phones", phones);

                    // Only the first email address is sent, and a null or empty email list leaves
                    // out the email key.
                    if (con.email_address != null
                            && con.email_address.size() > 0) {
                        jsonObj.put(
                                "email",
                                con.email_address.get(0)
                                        .get(HBContactManage.CON_EMAIL)
                                        .toString());
                    }

                    cmd += jsonObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i("---> upload request ", cmd);
        return cmd;
    }

    private String Encode(String cmd) {
        return Tools.k(Tools.escape(cmd));
    }

    @Override
    protected void BuildParams() {
        postData_ = BuildContactData();
        // The whole command string is escaped, passed through Tools.k, and then sent as the pc
        // field of the body.
        postData_ = "pc=" + Encode(postData_);

        StringBuilder params = new StringBuilder();

        params.append("cd=").append(cd_).append("&").append("si=").append(si_)
                .append("&").append("vi=").append(HBSystemInfo.getVersion())
                .append("&").append("vc=").append(HBSystemInfo.getF())
                .append("&").append("ap=").append(ap_).append("&").append("pg=")
                .append(pg_).append("&").append("pt=").append(pt_);

        rawReq_ = params.toString();
    }

    @Override
    protected void ParseResult() {

    }

}
