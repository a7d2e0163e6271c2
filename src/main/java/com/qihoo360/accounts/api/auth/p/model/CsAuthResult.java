/*
 * Filled from one JSON object by from; the opt getters turn missing keys into 0 or an empty string
 * instead of throwing.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/** One app's permission as the server's app check answers it. */
public class CsAuthResult {
    public int id, flags, values;
    public String body;

    public void from(JSONObject o) {
        id = o.optInt("id");
        flags = o.optInt("flags");
        values = o.optInt("values");
        body = o.optString("body");
    }
}
