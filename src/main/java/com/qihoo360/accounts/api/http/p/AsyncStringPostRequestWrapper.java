/*
 * Prepares an asynchronous HTTP POST whose response is handled as a string, with the URI, the
 * Cookie header and the encrypted body parameters all taken from the IHttpPostHelper at
 * construction. The AsyncStringHttpRequest base gets the request through getHttpService, and the
 * response cookies and headers are read back from the same request object.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class AsyncStringPostRequestWrapper extends AsyncStringHttpRequest {

    private static final String TAG = "ACCOUNT.AsyncStringPostRequestWrapper";

    private final HttpPostRequest mPostRequest;
    private final IHttpPostHelper mHelper;

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper) {
        this(context, null, helper);
    }

    public AsyncStringPostRequestWrapper(Context context, Map<String, String> httpCookies,
                                         IHttpPostHelper helper) {
        // This constructor builds the request without SSL fingerprints; the four-argument form
        // below passes a fingerprint list to HttpPostRequest instead.
        mPostRequest = new HttpPostRequest();
        mHelper = helper;
        // initialize runs last in both constructors, once the request and the helper exist,
        // because it reads the helper and writes into the request.
        initialize(httpCookies);
    }

    public AsyncStringPostRequestWrapper(Context context, Map<String, String> httpCookies,
                                         IHttpPostHelper helper, List<String> sslFingerprints) {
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
        if (BuildEnv.LOGD_ENABLED) Log.d(TAG, "POST URI=" + uri);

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
