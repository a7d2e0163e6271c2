/*
 * Turns a list of app entries into a JSON array string of objects with the keys id, sig, pkg and
 * ver.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One app sent to the server's app check: id, first public key, package and version. */
public class CsAuthServer {
    public int id;
    public String sig, pkg, ver;

    public static String toJson(List<CsAuthServer> list) {
        JSONArray arr = new JSONArray();
        try {
            for (CsAuthServer s : list) {
                // JSONObject.put with a null value drops the key, so an entry with a null string
                // field lacks that key.
                arr.put(new JSONObject().put("id", s.id).put("sig", s.sig).put("pkg", s.pkg).put("ver", s.ver));
            }
        } catch (JSONException e) {
            // A JSONException from put becomes an unchecked IllegalArgumentException, so callers
            // need no try block.
            throw new IllegalArgumentException(e);
        }
        return arr.toString();
    }
}
