/*
 * Builds a user from JSON with the lenient opt readers, so absent keys give "" strings, 0 for
 * headFlag and null for orgInfo.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/** The user object of login, register and refresh replies. */
public class UserInfo {
    public String qid, username, loginemail, q, t, nickname, headPic, secemail;
    public int headFlag;
    /**
     * Never null: zone and number stay "" unless the reply carries a secmobile object.
     */
    public SecMobile secmobile = new SecMobile();
    public JSONObject orgInfo;

    public static class SecMobile {
        public String zone = "";
        public String number = "";
    }

    static UserInfo from(JSONObject o) {
        UserInfo u = new UserInfo();
        // A null object is read as an empty one, giving a user whose fields all hold their
        // defaults instead of failing.
        if (o == null) {
            o = new JSONObject();
        }
        u.qid = o.optString("qid");
        u.username = o.optString("username");
        u.loginemail = o.optString("loginemail");
        u.q = o.optString("q");
        u.t = o.optString("t");
        u.nickname = o.optString("nickname");
        u.headFlag = o.optInt("headFlag");
        u.headPic = o.optString("headPic");
        u.secemail = o.optString("secemail");
        u.orgInfo = o.optJSONObject("orgInfo");
        JSONObject m = o.optJSONObject("secmobile");
        if (m != null) {
            u.secmobile.zone = m.optString("zone");
            u.secmobile.number = m.optString("number");
        }
        return u;
    }
}
