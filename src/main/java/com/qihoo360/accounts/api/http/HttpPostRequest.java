/*
 * Sends one blocking HTTP POST, optionally with a URL-encoded form body, reusing the GET class's
 * headers, timeouts, receiver, URI and response capture. Callers call setUri and setReceiver, and
 * optionally setPostParameters and addHttpHeader, before execute. The exchange mirrors the GET
 * path: a fresh client, a proxy when configured, headers captured, a 200 body passed to the
 * receiver, errors mapped to HttpRequestException codes, and the connection manager shut down in
 * every case.
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpPostRequest extends HttpGetRequest {

    private static final String TAG = "ACCOUNT.HttpPostRequest";
    /**
     * Form fields for the body; when null the post is sent with no entity.
     */
    private List<NameValuePair> mPostParameters = null;

    public HttpPostRequest() {
        super();
    }

    public HttpPostRequest(List<String> headerNames) {
        super(headerNames);
    }

    @Override
    public void execute() throws HttpRequestException {
        // Failures are reported as they are, never resent over plain http.
        handleTransData();
    }

    public void setPostParameters(List<NameValuePair> parameters) {

        // The list is kept by reference, so changes made to it before execute are what gets sent.
        mPostParameters = parameters;

    }

    /**
     * Private, so execute always takes this POST path and never the GET class's method of the same
     * name.
     */
    private void handleTransData() throws HttpRequestException {
        HttpClient client = null;
        try {
            try {
                // A new client per call, so nothing carries over between executes.
                client = new DefaultHttpClient();
                if (CoreConstant.PROXY_IP != null && CoreConstant.PROXY_PORT != 0) {
                    HttpHost httpHost = new HttpHost(CoreConstant.PROXY_IP, CoreConstant.PROXY_PORT);
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);

                }

                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        connTimeout);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);

                HttpPost httpPost = new HttpPost(uri);
                setHttpHeaders(httpPost);
                if (mPostParameters != null) {
                    // The form is always encoded as UTF-8, whatever the encoding field holds; that
                    // field only affects decoding the reply.
                    UrlEncodedFormEntity formParams = new UrlEncodedFormEntity(mPostParameters, "utf-8");
                    httpPost.setEntity(formParams);
                }
                // Blocks for up to the connect and socket timeouts set above.
                HttpResponse httpResponse = client.execute(httpPost);

                // Headers are captured before the status check, as in the GET path.
                setResponseHeaders(httpResponse);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "Invalid server response: " + statusCode);
                    }
                    throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
                } else {
                    // Cookies are taken only after a 200 reply.
                    setResponseCookie(client);
                    try {
                        receiver.onReceive(httpResponse.getEntity());
                    } catch (IOException e) {

                        if (BuildEnv.LOGE_ENABLED) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        throw new HttpRequestException(20102, DECODE_EXCE_MSG, e);
                    }
                }
            } catch (ClientProtocolException e) {
                throw new HttpRequestException(20101, PROTOCOL_EXCE_MSG, e);
            } catch (ConnectTimeoutException e) {
                throw new HttpRequestException(20103,
                        PROTOCOL_EXCE_MSG, e);
            } catch (SocketTimeoutException e) {
                throw new HttpRequestException(20104,
                        PROTOCOL_EXCE_MSG, e);
            } catch (Exception e) {
                // Any exception not matched by the clauses above is wrapped with code 20107.
                throw new HttpRequestException(20107, UNKNOWN_EXCE_MSG, e);
            }
        } finally {
            if (client != null) {
                // Runs on every path, releasing the connection even after a failure.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
