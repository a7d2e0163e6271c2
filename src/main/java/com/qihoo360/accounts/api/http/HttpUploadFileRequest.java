/*
 * Uploads one stream together with form fields. The caller sets the address, an optional cookie,
 * the parameters, the stream and the file name, then calls execute. Execute builds a fresh client,
 * posts the multipart body and returns the reply body as UTF-8 text. Cookies the server set are
 * copied into a map the caller can read afterwards, and every failure surfaces as
 * HttpRequestException.
 */
package com.qihoo360.accounts.api.http;

import java.io.DataInputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/** Multipart POST of the form parameters and one file part, "file", named by the file type. */
public class HttpUploadFileRequest {

    private URI mUri;
    private String mCookie;
    private List<NameValuePair> mParams;
    private DataInputStream mData;
    private String mFileName;
    /**
     * Filled by execute from the client's cookie store; nothing here clears it, so entries from
     * repeated calls accumulate.
     */
    private final Map<String, String> mResponseCookie = new HashMap<String, String>();

    public void setUri(URI uri) {
        mUri = uri;
    }

    public void setRequestCookie(String cookie) {
        mCookie = cookie;
    }

    public void setPostParameters(List<NameValuePair> params) {
        mParams = params;
    }

    public void setDataInputStream(DataInputStream data) {
        mData = data;
    }

    public void setFileType(String fileName) {
        mFileName = fileName;
    }

    public Map<String, String> getResponseCookie() {
        return mResponseCookie;
    }

    /**
     * Each call uses its own client, so the copied cookies come only from this exchange, and
     * 20-second timeouts apply both to connecting and to waiting for data.
     */
    public String execute() throws HttpRequestException {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            HttpPost post = new HttpPost(mUri);
            if (mCookie != null) {
                post.addHeader("Cookie", mCookie);
            }
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            if (mParams != null) {
                for (NameValuePair p : mParams) {
                    builder.addTextBody(p.getName(), p.getValue());
                }
            }
            builder.addBinaryBody("file", mData, ContentType.APPLICATION_OCTET_STREAM, mFileName);
            post.setEntity(builder.build());
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, fails with the status as the
            // code before cookies or body are read.
            if (status != HttpStatus.SC_OK) {
                throw new HttpRequestException(status, IHttpRequest.RESPONSE_EXCE_MSG);
            }
            for (Cookie c : client.getCookieStore().getCookies()) {
                mResponseCookie.put(c.getName(), c.getValue());
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (HttpRequestException e) {
            // Rethrown as is, so the HTTP status is not replaced by the generic 20107 below.
            throw e;
        } catch (Exception e) {
            // Other exceptions, such as IO errors and timeouts, map to code 20107 with the cause
            // kept.
            throw new HttpRequestException(20107, IHttpRequest.UNKNOWN_EXCE_MSG, e);
        } finally {
            // Runs on every path; the body has already been read into a string before the
            // connection is released.
            client.getConnectionManager().shutdown();
        }
    }
}
