/*
 * Computes request signatures over name=value pairs joined with no separator, so the result does
 * not depend on the order the parameters were added in.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.wenda.push.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpHelperUtils {

    /** The request signature: MD5 of the parameters as name=value sorted by name, then the sign key. */
    public static String getSign(List<NameValuePair> params, String sigKey) {
        List<String> pairs = new ArrayList<String>();
        for (NameValuePair p : params) {
            pairs.add(p.getName() + "=" + p.getValue());
        }
        // The joined strings are sorted, not the names alone; for b=1 and a=2 the hashed text is
        // "a=2b=1" followed by the key.
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String s : pairs) {
            sb.append(s);
        }
        return MD5Util.encode(sb.append(sigKey).toString());
    }
}
