/*
 * Sends form-style GET and POST requests to one base URL and keeps a set of app flags and
 * timestamps in the default shared preferences. The constructor resolves the URL through serverUrl
 * and builds a pooled client once. Each execute call appends the encoded query, sets headers from
 * a nested map, runs the request, and copies the Q and T cookies into SettingManager when a
 * Context was given. It returns the body on 200 and a Gson error JSON otherwise. The static
 * accessors all go through SharedPrefsHelper with GlobalContext.getInstance(), so they share one
 * cached preferences object.
 */
package com.qihoo360.wenda.common.http;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.service.KeyStoreSocketFactory;
import com.qihoo360.wenda.setting.SettingManager;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.IOException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ApiClient {
	/**
	 * Holds the URL already rewritten by serverUrl; executeGet and executePost return null without
	 * sending a request when it is null or empty.
	 */
	private String baseUrl;
	private HttpClient httpClient;
	/**
	 * May be null, because the one-argument constructor passes null, and in that case response
	 * cookies are not persisted.
	 */
	private Context context;

	public static boolean isShortcutAdded() {
		// Defaults to false until setShortcutAdded has run.
		return SharedPrefsHelper.getBoolean2(GlobalContext.getInstance(),
				"add_shortcut", false);
	}

	// Always stores true, whatever is passed.
	public static void setShortcutAdded(boolean added) {
		SharedPrefsHelper.putBoolean2(GlobalContext.getInstance(),
				"add_shortcut", true);
	}

	public static String getQid() {
		return SharedPrefsHelper.getString2(GlobalContext.getInstance(), "qid",
				"");
	}

	public static void setQid(String qid) {
		SharedPrefsHelper.putString3(GlobalContext.getInstance(), "qid", qid);
	}

	public static void setSearchHistory(String his) {
		// The key is spelled as stored and shared with getSearchHistory; changing it in one place
		// would hide saved history.
		SharedPrefsHelper.putString3(GlobalContext.getInstance(),
				"search_histroy", his);
	}

	public static String getSearchHistory() {
		return SharedPrefsHelper.getString2(GlobalContext.getInstance(),
				"search_histroy", "");
	}

	public static int getDefaultCid() {
		return SharedPrefsHelper.getInt2(GlobalContext.getInstance(),
				"default_cid", 0);
	}

	public static void setDefaultCid(int cid) {
		SharedPrefsHelper.putInt2(GlobalContext.getInstance(), "default_cid",
				cid);
	}

	public static void setHotQuestionLastUpdateTime(long ms) {
		SharedPrefsHelper.putLong2(GlobalContext.getInstance(),
				"hot_question_last_update_time", ms);
	}

	public static long getHotQuestionLastUpdateTime() {
		// Returns 0 until a time is stored, since getLong2 always falls back to 0.
		return SharedPrefsHelper.getLong2(GlobalContext.getInstance(),
				"hot_question_last_update_time", 0L);
	}

	public static void setQuestionLastUpdateTime(long ms) {
		SharedPrefsHelper.putLong2(GlobalContext.getInstance(),
				"question_last_update_time", ms);
	}

	public ApiClient(String baseUrl) {
		this(baseUrl, null);
	}

	public static long getQuestionLastUpdateTime() {
		return SharedPrefsHelper.getLong2(GlobalContext.getInstance(),
				"question_last_update_time", 0L);
	}

	public static void setEmotionHotQuestionLastUpdateTime(long ms) {
		SharedPrefsHelper.putLong2(GlobalContext.getInstance(),
				"emotion_hot_question_last_update_time", ms);
	}

	public ApiClient(String baseUrl, Context ctx) {
		this.baseUrl = serverUrl(baseUrl);
		this.context = ctx;
		this.httpClient = createHttpClient();
	}

	/**
	 * With the system property wenda.server set (e.g. http://127.0.0.1:8080), its scheme, host and
	 * port replace the URL's; path and query stay.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("wenda.server");
		// A null url, or one without ://, is returned unchanged, as is any url when the property
		// is unset.
		int host = url == null ? -1 : url.indexOf("://");
		if (server == null || host < 0) {
			return url;
		}
		int path = url.indexOf('/', host + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	public static long getEmotionHotQuestionLastUpdateTime() {
		return SharedPrefsHelper.getLong2(GlobalContext.getInstance(),
				"emotion_hot_question_last_update_time", 0L);
	}

	public static void setEmotionQuestionLastUpdateTime(long ms) {
		SharedPrefsHelper.putLong2(GlobalContext.getInstance(),
				"emotion_question_last_update_time", ms);
	}

	public static long getEmotionQuestionLastUpdateTime() {
		return SharedPrefsHelper.getLong2(GlobalContext.getInstance(),
				"emotion_question_last_update_time", 0L);
	}

	public static String getExportHotLine() {
		return SharedPrefsHelper.getString2(GlobalContext.getInstance(),
				"exportHotLine", "");
	}

	public static void setExportHotLine(String hotLine) {
		SharedPrefsHelper.putString3(GlobalContext.getInstance(),
				"exportHotLine", hotLine);
	}

	public static boolean isPullSwitchOn() {
		return SharedPrefsHelper.getBoolean2(GlobalContext.getInstance(),
				"pullSwitch", true);
	}

	public String executeGet(Map<String, Map<String, String>> headers,
			List<NameValuePair> queryParams) {
		String res = null;

		if (this.baseUrl != null && !"".equals(this.baseUrl)) {
			try {
				// Parameters are UTF-8 form-encoded as a=1&b=2, and an empty list still leaves a
				// trailing ?, giving base?.
				String query = URLEncodedUtils.format(queryParams, "UTF-8");
				String baseUrlWithQuery = this.baseUrl + "?" + query;
				HttpGet request = new HttpGet(baseUrlWithQuery);
				ApiClient.addHeaders(request, headers);
				HttpResponse msg = this.httpClient.execute(request);
				// Cookies are read before the status check, so they are stored even from error
				// responses.
				this.saveCookies(msg);

				int errcode = msg.getStatusLine().getStatusCode();
				// Unread error bodies are consumed so that the pooled connection is released back
				// to ThreadSafeClientConnManager; on 200, EntityUtils.toString reads the body
				// fully instead.
				if (errcode != HttpStatus.SC_OK && msg.getEntity() != null) {
					msg.getEntity().consumeContent();
				}
				res = (errcode == HttpStatus.SC_OK) ? EntityUtils.toString(msg
						.getEntity()) : ApiClient.buildErrorJson(errcode);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Network failures map to the internal code 600, which buildErrorJson turns into
				// its network message; a ClientProtocolException leaves the result null.
				res = ApiClient.buildErrorJson(600);
			}
		}

		return res;
	}

	public static void setPullSwitch(boolean pullSwitch) {
		SharedPrefsHelper.putBoolean2(GlobalContext.getInstance(), "pullSwitch",
				pullSwitch);
	}

	// Always stores false, whatever is passed.
	public static void setSystemMsgFirst(boolean isFrist) {
		SharedPrefsHelper.putBoolean2(GlobalContext.getInstance(),
				"system_msg_first", false);
	}

	public static boolean isSystemMsgFirst() {
		// True until the flag is first written; setSystemMsgFirst can only clear it.
		return SharedPrefsHelper.getBoolean2(GlobalContext.getInstance(),
				"system_msg_first", true);
	}

	public static boolean isEmotionEnterFirst() {
		// The key is spelled emotion_enter_frist as stored, and the setter uses the same spelling,
		// so both must change together.
		return SharedPrefsHelper.getBoolean2(GlobalContext.getInstance(),
				"emotion_enter_frist", true);
	}

	// Always stores false, whatever is passed.
	public static void setEmotionEnterFirst(boolean isFrist) {
		SharedPrefsHelper.putBoolean2(GlobalContext.getInstance(),
				"emotion_enter_frist", false);
	}

	public static void setNewMessageCount(long count) {
		SharedPrefsHelper.putLong2(GlobalContext.getInstance(),
				"new_message_count", count);
	}

	public static long getNewMessageCount() {
		return SharedPrefsHelper.getLong2(GlobalContext.getInstance(),
				"new_message_count", 0L);
	}

	public String executePost(Map<String, Map<String, String>> headers,
			List<NameValuePair> queryParams, List<NameValuePair> entityParams) {
		String res = null;

		if (this.baseUrl != null && !"".equals(this.baseUrl)) {
			try {

				String query = URLEncodedUtils.format(queryParams, "UTF-8");
				String baseUrlWithQuery = this.baseUrl + "?" + query;
				HttpPost request = new HttpPost(baseUrlWithQuery);

				ApiClient.addHeaders(request, headers);

				// entityParams form the url-encoded UTF-8 body, while queryParams stay on the URL.
				HttpEntity entity = new UrlEncodedFormEntity(entityParams,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse msg = this.httpClient.execute(request);
				this.saveCookies(msg);

				int errcode = msg.getStatusLine().getStatusCode();
				if (errcode != HttpStatus.SC_OK && msg.getEntity() != null) {
					msg.getEntity().consumeContent();
				}
				res = (errcode == HttpStatus.SC_OK) ? EntityUtils.toString(msg
						.getEntity()) : ApiClient.buildErrorJson(errcode);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Unlike executeGet, an IOException here returns null rather than the 600 error
				// JSON, so callers must handle both null and error JSON.
				e.printStackTrace();
			}
		}

		return res;
	}

	private static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = null;

		try {
			// An empty keystore of the default type is loaded from null and handed to
			// KeyStoreSocketFactory for the https scheme.
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);

			KeyStoreSocketFactory sf = new KeyStoreSocketFactory(trustStore);
			// Strict verification rejects a certificate whose names do not match the requested
			// host.
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Connect and read waits are each capped at 15000 ms, and a timeout surfaces as an
			// IOException in the execute methods.
			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000); // setting
																			// timeout
																			// to
																			// 15
																			// sec
			HttpConnectionParams.setSoTimeout(params, 15 * 1000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe pooled manager lets one client serve concurrent requests from several
			// threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Any setup failure falls back to a plain DefaultHttpClient built without these
			// parameters or this scheme registry.
			client = new DefaultHttpClient();
		}

		return client;
	}

	/**
	 * Each outer key becomes one header whose value joins its inner map as key=value pairs
	 * separated by ; with no spaces, in map iteration order; for example {Cookie: {Q: a, T: b}}
	 * sets Cookie: Q=a;T=b. setHeader replaces any earlier header of that name, and null inner
	 * maps are skipped.
	 */
	private static void addHeaders(HttpRequestBase request,
			Map<String, Map<String, String>> headers) {
		if (headers != null) {
			for (Entry<String, Map<String, String>> entry : headers.entrySet()) {
				String key = entry.getKey();
				Map<String, String> header = entry.getValue();

				if (header != null) {
					int counter = 0;
					StringBuilder builder = new StringBuilder();
					for (Entry<String, String> entry2 : header.entrySet()) {
						String key2 = entry2.getKey();
						String value2 = entry2.getValue();
						counter++;
						builder.append(key2 + "=" + value2);

						if (counter < header.size()) {
							builder.append(";");
						}
					}

					request.setHeader(key, builder.toString());
				}
			}
		}
	}

	/**
	 * Takes the first two Set-Cookie headers by position as Q then T, keeps only the part before
	 * the first ;, and then the part after the first =; for example Q=abc; path=/ stores abc. With
	 * fewer than two headers nothing is saved.
	 */
	private void saveCookies(HttpResponse msg) {
		Header[] responseHeaders = msg.getHeaders("set-cookie");
		if (responseHeaders.length >= 2) {
			String cookieQ = responseHeaders[0].getValue();
			String cookieT = responseHeaders[1].getValue();
			String cookie_q[] = cookieQ.split(";");
			String cookie_t[] = cookieT.split(";");

			if (this.context != null) {
				SettingManager manager = SettingManager
						.getInstance(this.context);

				cookieQ = cookie_q[0];
				cookieT = cookie_t[0];

				if (cookieQ.contains("Q")) {
					manager.saveCookieQ(cookieQ.substring(cookieQ.indexOf("=") + 1));
				}

				if (cookieT.contains("T")) {
					manager.saveCookieT(cookieT.substring(cookieT.indexOf("=") + 1));
				}
			}
		}
	}

	/**
	 * Builds a WendaResponse carrying the status code and a Chinese message chosen by code: 404,
	 * 408, the internal 600 for network failure, or a generic failure text for anything else; for
	 * example 500 gives req_err 500 with the generic message. For 200 it returns an empty string.
	 */
	private static String buildErrorJson(int errcode) {
		String json = "";

		if (errcode != HttpStatus.SC_OK) {
			WendaResponse response = new WendaResponse();
			response.setReq_err(errcode);
			String errorMessage = null;

			switch (errcode) {
			case HttpStatus.SC_NOT_FOUND:
				errorMessage = "请求的地址没有找到！";
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				errorMessage = "客户端请求超时！";
				break;
			case 600:// network down
				errorMessage = "网络不给力";
				break;
			default:
				errorMessage = "客户端请求失败！";
				break;
			}

			response.setReq_errmsg(errorMessage);

			Gson gson = new Gson();
			json = gson.toJson(response);
		}

		return json;
	}
}
