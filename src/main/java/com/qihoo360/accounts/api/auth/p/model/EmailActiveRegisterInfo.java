/*
 * Adds the mail host URL to the common reply fields, after the base class has parsed them.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of a register that waits for the activation mail. */
public class EmailActiveRegisterInfo extends GeneralInfo {
    public String mailHostUrl;

    @Override
    protected boolean from(JSONObject obj) throws JSONException {
        super.from(obj);
        // A missing key reads as an empty string, not null.
        mailHostUrl = obj.optString("mailHostUrl");
        return true;
    }
}
