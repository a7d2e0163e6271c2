/*
 * Holds one persisted client entry, a package name plus the id, flag, values and body of its
 * permission. Converts it to and from the JSON objects that QihooServiceManagerService writes to
 * and reads from its client list file.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import org.json.JSONException;
import org.json.JSONObject;

final class SSOClientInfo {
    // 应用包名
    public String pkg;
    // 应用id
    public int mId;
    // 权限标记
    public int mFlag;
    // 权限值
    public int mValues;
    // 权限内容
    public String mBody;

    /**
     * A JSONException is logged and the partly filled object is still returned; a null pkg or
     * mBody is left out, since JSONObject.put with null removes the key.
     */
    public final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkg", pkg);
            jsonObject.put("id", mId);
            jsonObject.put("flag", mFlag);
            jsonObject.put("values", mValues);
            jsonObject.put("body", mBody);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e("ACCOUNT.QihooServiceManagerService", e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    /**
     * Each key is optional: an absent one leaves the field at its default (0 or null), while a
     * present key of the wrong type throws JSONException.
     */
    public static SSOClientInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        SSOClientInfo sso = new SSOClientInfo();

        if (jsonObject.has("id")) {
            sso.mId = jsonObject.getInt("id");
        }

        if (jsonObject.has("pkg")) {
            sso.pkg = jsonObject.getString("pkg");
        }

        if (jsonObject.has("flag")) {
            sso.mFlag = jsonObject.getInt("flag");
        }

        if (jsonObject.has("values")) {
            sso.mValues = jsonObject.getInt("values");
        }

        if (jsonObject.has("body")) {
            sso.mBody = jsonObject.getString("body");
        }

        return sso;
    }
}
