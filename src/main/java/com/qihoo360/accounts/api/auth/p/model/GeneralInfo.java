/*
 * Base reply parser: from(String) builds a JSONObject and hands it to the protected
 * from(JSONObject). Subclasses extend that method by calling super first and then reading their
 * own keys.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The common part of every user-center reply: errno, errmsg and errDetail. */
public class GeneralInfo {
    public int errno;
    public String errmsg;
    public JSONObject errDetail;

    /** Parses the reply; false when it is not a JSON object. */
    public boolean from(String json) {
        try {
            return from(new JSONObject(json));
        } catch (JSONException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    protected boolean from(JSONObject obj) throws JSONException {
        // A missing errno reads as -1, so a reply without one never reads as 0.
        errno = obj.optInt("errno", -1);
        errmsg = obj.optString("errmsg");
        errDetail = obj.optJSONObject("errDetail");
        return true;
    }
}
