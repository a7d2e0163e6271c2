/*
 * Prepares an asynchronous HTTP GET whose response is handled as bytes. The constructor builds an
 * HttpGetRequest, optionally pinned to the given SSL fingerprints, and fills it from the
 * IHttpHelper with the target URI and a Cookie header. The AsyncBytesHttpRequest base receives
 * this single request through getHttpService, and the request's response cookies and headers are
 * read back through the wrapper.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncBytesHttpRequest;
import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

public abstract class AsyncBytesGetRequestWrapper extends AsyncBytesHttpRequest {

    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    private final HttpGetRequest mGetRequest;
    private final IHttpHelper mHelper;

    public AsyncBytesGetRequestWrapper(Context context, IHttpHelper helper) {
        // Convenience form with no caller cookies and no SSL fingerprints; both nulls are passed
        // on unchanged to the helper and to the HttpGetRequest constructor.
        this(context, null, helper, null);
    }

    public AsyncBytesGetRequestWrapper(Context context, Map<String, String> httpCookies,
                                       IHttpHelper helper, ArrayList<String> sslFingerprints) {
        // Both fields must be set before initialize runs, because it reads the helper and writes
        // into the request; the reverse order would throw a NullPointerException.
        mGetRequest = new HttpGetRequest(sslFingerprints);
        mHelper = helper;
        initialize(httpCookies);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mGetRequest;
    }

    private void initialize(Map<String, String> httpCookies) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) Log.d(TAG, "GET URI=" + uri);

        mGetRequest.setUri(uri);
        mGetRequest.addHttpHeader("Cookie", mHelper.getCookie(httpCookies));
    }

    public Map<String, String> getCookie() {
        return mGetRequest.getResponseCookie();
    }

    /**
     * 获取HTTP请求的应答包头信息
     *
     * @return 应答包头信息集
     */
    public Map<String, String> getResponseHeaders() {
        return mGetRequest.getResponseHeaders();
    }
}
