/*
 * Separates building a request's address and cookie text from sending it.
 */
package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.Map;

/** Builds a GET request: its address, with the parameters in the query, and its cookie. */
public interface IHttpHelper {

    URI getUri();

    String getCookie(Map<String, String> responseCookie);

}
