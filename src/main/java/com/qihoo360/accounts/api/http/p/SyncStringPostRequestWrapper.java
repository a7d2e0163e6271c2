/*
 * Prepares a synchronous HTTP POST whose response is handled as a string, built at construction
 * from the IHttpPostHelper's URI, Cookie header and encrypted body parameters. The
 * StringHttpRequest base gets the request through getHttpService, and the response cookies and
 * headers are read back from it; no SSL fingerprints are set here.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.Map;

public class SyncStringPostRequestWrapper extends StringHttpRequest {

    private static final String TAG = "ACCOUNT.SyncStringGetRequestWrapper";

    private final HttpPostRequest mPostRequest = new HttpPostRequest();
    private final IHttpPostHelper mHelper;

    public SyncStringPostRequestWrapper(Context context, IHttpPostHelper helper) {
        // Convenience form with no caller cookies; null is passed on unchanged to the helper's
        // getCookie.
        this(context, null, helper);
    }

    public SyncStringPostRequestWrapper(Context context, Map<String, String> httpCookies,
                                        IHttpPostHelper helper) {
        // Only the helper needs assigning first; the request already exists from its field
        // initializer.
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
