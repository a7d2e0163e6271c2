/*
 * Parses a login reply: after the superclass parse, a user value that is a JSON object becomes a
 * UserInfo, and a missing or non-object one leaves user null.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Login reply: the user object, null when the reply has none. */
public class LoginInfo extends GeneralInfo {
    public UserInfo user;

    @Override
    protected boolean from(JSONObject obj) throws JSONException {
        super.from(obj);
        JSONObject u = obj.optJSONObject("user");
        user = u == null ? null : UserInfo.from(u);
        return true;
    }
}
