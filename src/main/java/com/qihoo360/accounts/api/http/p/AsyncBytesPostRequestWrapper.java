/*
 * Prepares an asynchronous HTTP POST whose response is handled as bytes. The constructor builds an
 * HttpPostRequest, optionally pinned to SSL fingerprints, and copies the URI, a Cookie header and
 * the encrypted body parameters from the IHttpPostHelper. getHttpService hands this single request
 * to the AsyncBytesHttpRequest base, and the request's response cookies and headers are read back
 * from it.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncBytesHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

public abstract class AsyncBytesPostRequestWrapper extends AsyncBytesHttpRequest {
    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    private final HttpPostRequest mPostRequest;
    private final IHttpPostHelper mHelper;

    public AsyncBytesPostRequestWrapper(Context context, IHttpPostHelper helper) {
        this(context, null, helper, null);
    }

    public AsyncBytesPostRequestWrapper(Context context, Map<String, String> httpCookies,
                                        IHttpPostHelper helper, ArrayList<String> sslFingerprints) {
        // Both fields are set before initialize because it reads the helper and writes into the
        // request; reversing the order would throw a NullPointerException.
        mPostRequest = new HttpPostRequest(sslFingerprints);
        mHelper = helper;
        initialize(httpCookies);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mPostRequest;
    }

    private void initialize(Map<String, String> httpCookies) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) Log.d(TAG, "GET URI=" + uri);

        mPostRequest.setUri(uri);
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie(httpCookies));
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    /**
     * 获取HTTP请求的应答包头信息
     *
     * @return 应答包头信息集
     */
    public Map<String, String> getResponseHeaders() {
        return mPostRequest.getResponseHeaders();
    }
}
