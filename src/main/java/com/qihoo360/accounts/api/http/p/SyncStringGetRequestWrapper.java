/*
 * Prepares a synchronous HTTP GET whose response is handled as a string. The request object is
 * created with the instance, and the constructor sets the helper's URI and Cookie header on it.
 * The StringHttpRequest base obtains the request through getHttpService, and the response cookies
 * and headers are read back from the same object. Unlike the async variants, this class is not
 * abstract and is used without a subclass.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.Map;

public class SyncStringGetRequestWrapper extends StringHttpRequest {
    private static final String TAG = "ACCOUNT.SyncStringGetRequestWrapper";

    private final HttpGetRequest mGetRequest = new HttpGetRequest();
    private final IHttpHelper mHelper;

    public SyncStringGetRequestWrapper(Context context, IHttpHelper helper) {
        this(context, null, helper);
    }

    public SyncStringGetRequestWrapper(Context context, Map<String, String> httpCookies,
                                       IHttpHelper helper) {
        // mGetRequest already exists from its field initializer; the helper must be set before
        // initialize reads it.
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
