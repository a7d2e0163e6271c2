/*
 * A callback handed the raw response entity; reading that entity may throw IOException.
 */
package com.qihoo360.accounts.api.http;

import java.io.IOException;

import org.apache.http.HttpEntity;

public interface IHttpResponseReceiver {
    void onReceive(HttpEntity entity) throws IOException;
}
