/*
 * Parses the poll reply of an SMS registration into Data: the superclass parse runs first, then
 * each field of the data object is read, with missing ones as "" or 0.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of the poll for a register by sent SMS. */
public class UpSmsRegResultInfo extends GeneralInfo {
    public Data data;

    public static class Data {
        public String mobile, qid, q, t, isregsucc, errmsg;
        public int errno;
    }

    @Override
    protected boolean from(JSONObject obj) throws JSONException {
        super.from(obj);
        // Unlike the opt calls, getJSONObject throws JSONException when data is missing or not an
        // object, so the parse fails instead of leaving data null.
        JSONObject d = obj.getJSONObject("data");
        data = new Data();
        data.mobile = d.optString("mobile");
        data.qid = d.optString("qid");
        data.q = d.optString("q");
        data.t = d.optString("t");
        data.isregsucc = d.optString("isregsucc");
        data.errno = d.optInt("errno");
        data.errmsg = d.optString("errmsg");
        return true;
    }
}
