/*
 * Supplies form parameters and a URI for a post, and turns a response-cookie map into one string.
 */
package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface IHttpPostHelper {

    List<NameValuePair> getCryptedParams();

    URI getUri();

    String getCookie(Map<String, String> responseCookie);

}
