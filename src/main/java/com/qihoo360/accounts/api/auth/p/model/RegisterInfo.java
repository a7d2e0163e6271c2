/*
 * Parses a register or refresh reply; UserInfo.from is called even when data is absent, so every
 * string field then reads "" rather than null.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Register and refresh reply: data holds the user; always set, empty when the reply has none. */
public class RegisterInfo extends GeneralInfo {
    public UserInfo data;

    @Override
    protected boolean from(JSONObject obj) throws JSONException {
        super.from(obj);
        data = UserInfo.from(obj.optJSONObject("data"));
        return true;
    }
}
