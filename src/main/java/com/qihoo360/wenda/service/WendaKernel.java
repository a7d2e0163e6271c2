/*
 * Bound service that runs network requests and image loads on a three-thread pool and delivers
 * every outcome through a Handler on the main looper. onBind picks one of three binders by intent
 * action; each forwards to the outer service, so all clients share its executor, image cache and
 * account field. send tags a request, request builds parameters, cookies and a GET or POST, and
 * check maps the JSON envelope to an ErrorCode or null. The user binder's login and logout also
 * start and stop PushService.
 */
package com.qihoo360.wenda.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;

import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpCallback;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;
import com.qihoo360.wenda.client.ImageProvider;
import com.qihoo360.wenda.client.MsgManagerProvider;
import com.qihoo360.wenda.client.MsgPushManager;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.client.ServiceAction;
import com.qihoo360.wenda.client.UserInfo2;
import com.qihoo360.wenda.client.UserService;
import com.qihoo360.wenda.commitor.httpgetparam.BusinessHttpGetParam;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.response.WendaResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Background core of the app. Each bind action gets its own binder, which itself is the interface
 * the client casts it to: requests (HttpCallback), the logged-in user (UserService) and images
 * (ImageProvider). Results are handed back on the main thread.
 */
public class WendaKernel extends Service {
    /** The Q&A API, as the older screens' commitors call it. */
    private static final String BASE_URL = "http://app-server.example/";
    /**
     * Static, so tags stay unique across service instances in the process; the first request gets
     * "1".
     */
    private static final AtomicInteger lastTag = new AtomicInteger();

    /**
     * At most three requests or image loads run at once; further tasks wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity counts entries, not bytes: with the default sizeOf each bitmap counts as 1, so up
     * to 64 bitmaps are kept whatever their size.
     */
    private final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>(64);
    private final IBinder httpBinder = new HttpBinder();
    private final IBinder userBinder = new UserBinder();
    private final IBinder imageBinder = new ImageBinder();
    /**
     * Null means logged out. UserBinder.onLogin sets it, onLogout clears it, and request reads it
     * for cookie headers.
     */
    private UserInfo2 account;

    @Override
    public IBinder onBind(Intent intent) {
        // A missing action skips the lookup and falls back to httpBinder, just like an unknown
        // action.
        ServiceAction action = intent.getAction() == null ? null : ServiceAction.fromAction(intent.getAction());
        if (action == ServiceAction.WENDA_SERVICE_ACT_USER) {
            return userBinder;
        } else if (action == ServiceAction.WENDA_SERVICE_ACT_IMAGELOADER) {
            return imageBinder;
        }
        return httpBinder;
    }

    /** Sends the request with the common signed parameters and hands the reply to the listener. */
    boolean send(final HttpRequest request, final RequestResultListener listener) {
        // Returns false and never calls the listener when there is nothing to send.
        if (request == null || request.url == null) {
            return false;
        }
        // The tag is written into the request before queuing, so the caller can match the later
        // callback to this call.
        request.tag = String.valueOf(lastTag.incrementAndGet());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String json = request(request);
                // Checked on the worker thread, so only the listener call runs on the main thread.
                final ErrorCode error = check(json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            // Success passes the raw JSON so the listener can deserialize it into
                            // its own response type.
                            listener.onSuccess(request.tag, json);
                        } else {
                            listener.onError(request.tag, error);
                        }
                    }
                });
            }
        });
        return true;
    }

    private String request(final HttpRequest request) {
        // The request's own params are appended in the option step of build; the final step adds
        // nothing.
        BusinessHttpGetParam param = new BusinessHttpGetParam(this, request.url) {
            @Override
            public void buildOptionParams() {
                if (request.params != null) {
                    params.addAll(request.params);
                }
            }

            @Override
            public void buildFinalParams() {
            }
        };
        param.build();
        // Header values are name-to-value maps; the LinkedHashMap keeps Q before T in insertion
        // order.
        Map<String, Map<String, String>> headers = new HashMap<String, Map<String, String>>();
        // Cookies are attached only when the request asks for auth and an account is set;
        // otherwise no Cookie header is sent.
        if (request.needAuth && account != null) {
            Map<String, String> cookie = new LinkedHashMap<String, String>();
            cookie.put("Q", account.getCookie_Q());
            cookie.put("T", account.getCookie_T());
            headers.put("Cookie", cookie);
        }
        ApiClient client = new ApiClient(BASE_URL + request.url, this);
        // GET is used only with no files and isPost false. A request with files becomes a POST
        // even when isPost is false.
        if (request.files == null && !request.isPost) {
            return client.executeGet(headers, param.getNameValuePairs());
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        if (request.postParams != null) {
            form.addAll(request.postParams);
        }
        if (request.files != null) {
            for (NameValuePair file : request.files) {
                try {
                    // Each file entry's value is a path. The whole file is read into memory and
                    // sent as one single-line Base64 form field under the entry's name.
                    form.add(new BasicNameValuePair(file.getName(),
                            Base64.encodeToString(readAll(new FileInputStream(file.getValue())), Base64.NO_WRAP)));
                } catch (IOException e) {
                    // A missing or unreadable file aborts the whole request; the null result makes
                    // check report ERR_CLIENT_REQUESTION_FAILED.
                    return null;
                }
            }
        }
        return client.executePost(headers, param.getNameValuePairs(), form);
    }

    /** Null when the reply is a success, else the error that the envelope or the transport gives. */
    static ErrorCode check(String json) {
        // Checks run in order: transport failure, empty body, parse failure, null object, and only
        // then the server's code.
        if (json == null) {
            return ErrorCode.ERR_CLIENT_REQUESTION_FAILED;
        }
        if (json.length() == 0) {
            return ErrorCode.ERR_JSON_EMPTY;
        }
        WendaResponse response;
        try {
            response = WendaResponse.deserialize(json, WendaResponse.class);
        } catch (RuntimeException e) {
            return ErrorCode.ERR_JSON_PARSE_EXCEPTION;
        }
        // For example, a body of just the literal null parses to a null object.
        if (response == null) {
            return ErrorCode.ERR_JSON_PARSE_OBJECT_NULL;
        }
        if (response.getReq_err() == 0) {
            return null;
        }
        // Searches the ErrorCode values for one whose code equals req_err. For example, req_err 5
        // returns the constant with code 5 if one exists, otherwise ERR_HTTP_SERVER_ERROR.
        for (ErrorCode code : ErrorCode.values()) {
            if (code.code == response.getReq_err()) {
                return code;
            }
        }
        return ErrorCode.ERR_HTTP_SERVER_ERROR;
    }

    /**
     * Reads to end of stream in 8 KB chunks and closes the input even when reading fails.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A cached bitmap at once; otherwise null now and the bitmap later through the callback. */
    Bitmap loadImage(final ImageLoadRequest request) {
        // cacheKey takes precedence over the URL as the cache key. With neither set, nothing loads
        // and no callback fires.
        final String key = request.cacheKey != null ? request.cacheKey : request.url;
        if (key == null) {
            return null;
        }
        Bitmap cached = images.get(key);
        if (cached != null) {
            return cached;
        }
        // Loads are not deduplicated: two calls for the same uncached key both fetch, and the
        // later put replaces the earlier bitmap.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A URL starting with "/" is read as a local file; anything else goes through
                    // ApiClient.serverUrl and is fetched over HTTP.
                    InputStream in = request.url.startsWith("/") ? new FileInputStream(new File(request.url))
                            : ((HttpURLConnection) new URL(ApiClient.serverUrl(request.url)).openConnection()).getInputStream();
                    byte[] data = readAll(in);
                    // decodeByteArray returns null for data that is not an image, which is then
                    // reported as a failed load.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // Only successful decodes are cached, so a failed key is fetched again on the
                    // next call.
                    images.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback gets its request back, so one callback can serve many
                        // requests.
                        if (request.callback != null) {
                            request.callback.onImageLoaded(request, result != null ? ImageLoadState.STATE_LOADED_SUCESS
                                    : ImageLoadState.STATE_LOADED_FAILED, result);
                        }
                    }
                });
            }
        });
        return null;
    }

    /**
     * Both methods go through send, so both queue the work and return at once.
     */
    final class HttpBinder extends Binder implements HttpCallback {
        @Override
        public boolean execute(HttpRequest request, RequestResultListener listener) {
            return send(request, listener);
        }

        @Override
        public boolean executeAsync(HttpRequest request, RequestResultListener listener) {
            return send(request, listener);
        }
    }

    final class UserBinder extends Binder implements UserService {
        @Override
        public UserInfo2 getUserInfo() {
            return account;
        }

        @Override
        public boolean isLoggedIn() {
            return account != null;
        }

        @Override
        public boolean isReady() {
            // Reports ready unconditionally.
            return true;
        }

        @Override
        public MsgManagerProvider getMsgManagerProvider() {
            return MsgPushManager.getInstance(WendaKernel.this);
        }

        @Override
        public boolean onLogin(UserInfo2 user) {
            // The account is set before PushService starts and the broadcast goes out, so
            // receivers querying this binder already see the logged-in user. The return value
            // comes from MsgPushManager.onLogin.
            account = user;
            boolean loaded = MsgPushManager.getInstance(WendaKernel.this).onLogin(user);
            startService(new Intent(WendaKernel.this, PushService.class));
            sendBroadcast(new Intent("com.qihoo.wenda.loginin.bc"));
            return loaded;
        }

        @Override
        public boolean onLogout(int id) {
            // Clearing the account first means requests built after this send no cookies. Stopping
            // PushService runs its onDestroy, which disconnects push.
            account = null;
            stopService(new Intent(WendaKernel.this, PushService.class));
            return MsgPushManager.getInstance(WendaKernel.this).onLogout(id);
        }
    }

    final class ImageBinder extends Binder implements ImageProvider {
        @Override
        public Bitmap loadImage(ImageLoadRequest request) {
            return WendaKernel.this.loadImage(request);
        }
    }
}
