/*
 * Prepares an asynchronous HTTP GET whose response is handled as a string. The request object is
 * created with the instance, without SSL fingerprints, and the constructor fills in the URI and
 * the Cookie header supplied by the IHttpHelper. The AsyncStringHttpRequest base obtains the
 * request through getHttpService.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.Map;

public abstract class AsyncStringGetRequestWrapper extends AsyncStringHttpRequest {

    private static final String TAG = "ACCOUNT.AsyncStringGetRequestWrapper";

    private final HttpGetRequest mGetRequest = new HttpGetRequest();
    private final IHttpHelper mHelper;

    public AsyncStringGetRequestWrapper(Context context, IHttpHelper helper) {
        this(context, null, helper);
    }

    public AsyncStringGetRequestWrapper(Context context, Map<String, String> httpCookies,
                                        IHttpHelper helper) {
        // The field initializer has already created mGetRequest, so only the helper must be set
        // before initialize reads it.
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
}
