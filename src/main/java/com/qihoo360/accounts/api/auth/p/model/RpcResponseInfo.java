/*
 * Holds the result of a generic call. The caller sets the key name before from runs, because from
 * uses it to pick one value out of data, read as the type chosen at construction. getString hands
 * that value out as text, and the cookies are simply stored beside it for the caller.
 */
package com.qihoo360.accounts.api.auth.p.model;

import com.qihoo360.accounts.api.CoreConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reply of a generic user-center call: errno, errmsg and the value under data[key] (the whole
 * data object when no key is set), read as the given type and handed out as text; the reply's cookies and headers ride
 * along.
 */
public class RpcResponseInfo extends GeneralInfo {
    private final CoreConstant.ResponseDataType mType;
    private String mKeyName;
    private Map<String, String> mCookies;
    private Map<String, String> mHeaders;
    private Object mValue;

    /**
     * Without an explicit type, data[key] is read as a JSON object.
     */
    public RpcResponseInfo() {
        this(CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT);
    }

    public RpcResponseInfo(CoreConstant.ResponseDataType type) {
        mType = type;
    }

    /**
     * Takes effect only on a later call of from; left null, the whole data object is kept whatever
     * the type.
     */
    public void setReponseInfoKeyName(String keyName) {
        mKeyName = keyName;
    }

    public void setCookies(Map<String, String> cookies) {
        mCookies = cookies;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }

    @Override
    protected boolean from(JSONObject obj) throws JSONException {
        super.from(obj);
        JSONObject data = obj.optJSONObject("data");
        // A null key or missing data skips the type switch, so mValue becomes data itself,
        // possibly null.
        if (data == null || mKeyName == null) {
            mValue = data;
        } else if (mType == CoreConstant.ResponseDataType.RESPONSE_INT) {
            // The opt readers never throw on a missing key: an int reads 0, a bool false, a string
            // "" and an object null. Example: data {"a":5} with key "a" and RESPONSE_STRING gives
            // "5".
            mValue = data.optInt(mKeyName);
        } else if (mType == CoreConstant.ResponseDataType.RESPONSE_BOOL) {
            mValue = data.optBoolean(mKeyName);
        } else if (mType == CoreConstant.ResponseDataType.RESPONSE_STRING) {
            mValue = data.optString(mKeyName);
        } else {
            mValue = data.optJSONObject(mKeyName);
        }
        return true;
    }

    /**
     * Null when nothing was stored; an int 0 gives "0", and a JSON object gives its compact JSON
     * text.
     */
    public String getString() {
        return mValue == null ? null : mValue.toString();
    }
}
