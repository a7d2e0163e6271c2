/*
 * Performs one blocking HTTP GET, using a fresh Apache client per call, and hands a 200 response
 * body to the configured receiver. Callers set the URI and receiver, and optionally headers,
 * timeouts and encoding, then call execute. Afterwards getResponseHeaders and getResponseCookie
 * expose what was captured. Client failures become HttpRequestException with numeric codes, and
 * the connection manager is shut down on every path. HttpPostRequest reuses these configuration,
 * header and cookie members with its own send path.
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpGetRequest implements IHttpRequest {
    private static final String TAG = "ACCOUNT.HttpGetRequest";

    /**
     * Connect timeout in milliseconds, 20 seconds by default, applied to each new client.
     */
    protected int connTimeout = 20000;

    /**
     * Socket read timeout in milliseconds, also applied to each new client.
     */
    protected int soTimeout = 20000;

    /**
     * Charset name that StringHttpRequest uses to decode the body; this class only stores it.
     */
    private String encoding = "UTF-8";

    protected URI uri;

    protected IHttpResponseReceiver receiver;

    /**
     * Cookie name to value, filled after a 200 reply and merged across calls; null until the first
     * such reply.
     */
    private Map<String, String> responseCookie;

    /**
     * Request headers to send, one value per name, created lazily by addHttpHeader.
     */
    private Map<String, String> httpHeaders;

    /**
     * Captured response headers, created on the first response and added to, not reset, on later
     * calls.
     */
    private Map<String, String> responseHeaders;

    /**
     * Names of response headers to capture; when null only errno is kept.
     */
    private List<String> paramHeaders = null;

    public HttpGetRequest(List<String> headerNames) {
        paramHeaders = headerNames;
    }

    public HttpGetRequest() {

    }

    @Override
    public void execute() throws HttpRequestException {
        // Failures are reported as they are, never resent over plain http.
        handleTransData();
    }

    private void handleTransData() throws HttpRequestException {
        HttpClient client = null;
        try {
            // A new client per call means no connections or cookies carry over between executes.
            client = new DefaultHttpClient();
            // The proxy is used only when an IP and a nonzero port are both configured.
            if (CoreConstant.PROXY_IP != null && CoreConstant.PROXY_PORT != 0) {
                HttpHost proxy = new HttpHost(CoreConstant.PROXY_IP, CoreConstant.PROXY_PORT);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    connTimeout);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);

            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "Uri:" + uri.toString());
            }

            // uri must already be set through setUri.
            HttpGet httpGet = new HttpGet(uri);
            setHttpHeaders(httpGet);
            try {
                HttpResponse httpResponse = client.execute(httpGet);
                // Headers are captured before the status check, so they are recorded even for
                // replies that are not 200.
                setResponseHeaders(httpResponse);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "Invalid server response: " + statusCode);
                    }
                    throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
                } else {
                    // Cookies are read from the client's store only on a 200 reply.
                    setResponseCookie(client);
                    try {
                        // The receiver consumes the entity inside this call, so its result is
                        // ready once execute returns.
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
                // Connect and socket timeouts get separate codes but both carry the protocol
                // message.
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
                // Runs even when the status check or the receiver threw, releasing the connection.
                client.getConnectionManager().shutdown();
            }
        }
    }

    protected void setHttpHeaders(HttpRequestBase httpRequest) {
        if (httpHeaders != null) {
            // HashMap iteration gives no fixed order, so headers are sent in arbitrary order.
            for (Map.Entry<String, String> item : httpHeaders.entrySet()) {
                httpRequest.addHeader(item.getKey(), item.getValue());
            }
        }
    }

    public void addHttpHeader(String name, String value) {
        // A null value is ignored, and a repeated name replaces the earlier value.
        if (value == null) {
            return;
        }
        if (httpHeaders == null) {
            httpHeaders = new HashMap<String, String>();
        }
        httpHeaders.put(name, value);
    }

    public void clearHttpHeader() {
        // Empties the map but keeps it, so later additions reuse the same instance.
        if (httpHeaders != null) {
            httpHeaders.clear();
        }
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public void setConnTimeout(int timeout) {
        this.connTimeout = timeout;
    }

    public void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setReceiver(IHttpResponseReceiver receiver) {
        this.receiver = receiver;
    }

    protected void setResponseCookie(HttpClient client) {
        // The cast holds because both send paths always create a DefaultHttpClient.
        DefaultHttpClient httpClient = (DefaultHttpClient) client;
        CookieStore store = httpClient.getCookieStore();

        if (store != null){
            List<Cookie> cookies = store.getCookies();
            if (cookies != null) {
                if (responseCookie == null) {
                    responseCookie = new HashMap<String, String>();
                }
                // Same-named cookies overwrite each other; if the store lists T=a and then T=b,
                // the map keeps T=b.
                for (Cookie cookie : cookies) {
                    responseCookie.put(cookie.getName(), cookie.getValue());
                }
            }
        }
    }

    public Map<String, String> getResponseCookie() {
        return responseCookie;
    }

    protected void setResponseHeaders(HttpResponse response) {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<String, String>();
        }

        if (paramHeaders != null) {
            Iterator<String> iter = paramHeaders.iterator();
            while (iter.hasNext()) {
                String headerKey = (String) iter.next();
                // getFirstHeader ignores repeated occurrences, so only the first value per name is
                // kept.
                Header header = response.getFirstHeader(headerKey);
                if (header != null) {
                    // Kept under the name asked for: header names are case-insensitive on the wire.
                    responseHeaders.put(headerKey, header.getValue());
                }
            }
        } else {
            // With no requested names, only errno is captured, stored under the name as the server
            // spelled it.
            Header header = response.getFirstHeader("errno");
            if (header != null) {
                responseHeaders.put(header.getName(), header.getValue());
            }
        }
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

}
