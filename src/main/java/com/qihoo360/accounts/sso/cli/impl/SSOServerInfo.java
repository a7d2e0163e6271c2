/*
 * Holds one server entry, with conversion to and from a JSON object under the short keys id, sig,
 * pkg and ver; CsStore uses it to write and read its list file.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import org.json.JSONException;
import org.json.JSONObject;

public final class SSOServerInfo {

    public int id;
    public String packageName;
    public String sig;
    public String version;

    public final JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // A put failure is logged and the partly filled object is still returned.
            object.put("id", id);
            object.put("sig", sig);
            object.put("pkg", packageName);
            object.put("ver", version);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }
        return object;
    }

    public static SSOServerInfo fromJsonObject(JSONObject object) {
        SSOServerInfo so = new SSOServerInfo();
        // Absent keys become 0 or an empty string. A field that was null when saved therefore
        // comes back as an empty string, because org.json drops keys put with a null value.
        so.id = object.optInt("id");
        so.packageName = object.optString("pkg");
        so.sig = object.optString("sig");
        so.version = object.optString("ver");
        return so;
    }
}
