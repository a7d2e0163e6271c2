/*
 * Builds the request pieces shared by every user-center call. buildCommonParams appends method,
 * version, from, format and a signature to a caller's list. getCryptedParams encrypts that whole
 * list into a single parad value with from beside it, and buildUri makes the endpoint address.
 * Each request object calls buildCommonParams last when filling its list, then asks for the URI
 * and the encrypted pairs. Scheme and host are static, so all instances share them.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.http.HttpHelperUtils;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.DeviceUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 构建QUC服务端协议的公共参数、加密参数及请求地址
 */
public class ClientAuthKey {

	private static final String TAG = "ACCOUNT.ClientAuthKey";

	private final static String SERVER_PATH = "/api.php";

	/**
	 * Static and mutable: a debug-build constructor may replace these for every instance, and
	 * buildUri reads whatever the latest such constructor left.
	 */
	private static String sServerP = "https";
	private static String sServerHttpScheme = "http";
	private static String sServerHost = "passport.accounts.example";

	private final static String PARAM_METHOD = "method";

	private final static String PARAM_VERSION = "v";

	private final static String PARAM_FROM = "from";

	private final static String PARAM_FORMAT = "format";

	private final static String PARAM_SIG = "sig";

	private final static String JSON = "json";

	public final String mFrom;

	public final String mSigKey;

	public final String mCryptKey;

	public ClientAuthKey(String from, String sigKey, String cryptKey) {
		// Only a from starting with mpc_ is rewritten, and replace swaps every mpc in it, e.g.
		// mpc_abc becomes mpl_abc and mpc_mpcx becomes mpl_mplx.
		if (from.startsWith("mpc_")) {
			this.mFrom = from.replace("mpc", "mpl");
		} else {
			this.mFrom = from;
		}
		this.mSigKey = sigKey;
		this.mCryptKey = cryptKey;

		if (BuildEnv.DEBUG && CoreConstant.TEST_PROTOCOL != null
				&& CoreConstant.TEST_HOST != null) {
			sServerP = CoreConstant.TEST_PROTOCOL;
			sServerHttpScheme = CoreConstant.TEST_PROTOCOL;
			sServerHost = CoreConstant.TEST_HOST;
		}
	}

	public final void buildCommonParams(Context context, String method,
			ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(PARAM_METHOD, method));
		params.add(new BasicNameValuePair(PARAM_VERSION, DeviceUtils
				.getAppVersion(context)));
		params.add(new BasicNameValuePair(PARAM_FROM, mFrom));
		params.add(new BasicNameValuePair(PARAM_FORMAT, JSON));
		// The signature is computed over the pairs already in the list, so it must be added last;
		// anything appended afterwards is not covered by sig.
		params.add(new BasicNameValuePair(PARAM_SIG, HttpHelperUtils.getSign(
				params, mSigKey)));
	}

	public final List<NameValuePair> getCryptedParams(ArrayList<NameValuePair> params) {
		String uncrypted = URLEncodedUtils.format(params, "UTF-8");
		if (BuildEnv.LOGD_ENABLED) {
			// 明文参数含密码摘要等敏感信息，只记录个数
			Log.d(TAG, "uncrypted params count: " + params.size());
		}

		String crypted = DesUtil.qucDesEncryptStr(uncrypted, mCryptKey);
		if (BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, "crypted: " + crypted);
		}

		ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// The result always has exactly two pairs: the ciphertext of the whole form-encoded list,
		// sig included, under parad, and from repeated unencrypted.
		qparams.add(new BasicNameValuePair("parad", crypted));
		qparams.add(new BasicNameValuePair(PARAM_FROM, mFrom));
		return qparams;
	}

	public final URI buildUri() throws URISyntaxException {
		// Gives the endpoint with no query string; callers send their parameters through
		// getCryptedParams instead.
		return buildUri((String) null);
	}

	public final URI buildUri(ArrayList<NameValuePair> params) throws URISyntaxException {
		return buildUri(URLEncodedUtils.format(getCryptedParams(params), "UTF-8"));
	}

	/**
	 * The system property wenda.server (scheme://host:port), when set, replaces the server's
	 * scheme, host and port; the path and query stay.
	 */
	private URI buildUri(String query) throws URISyntaxException {
		// Devices at API level FROYO (8) or later use sServerP, older ones sServerHttpScheme; both
		// hold the same value once the debug override has run.
		String p = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? sServerP
				: sServerHttpScheme;
		String host = sServerHost;
		// -1 makes URIUtils.createURI leave the port out, and it stays -1 when wenda.server gives
		// no port.
		int port = -1;
		String server = System.getProperty("wenda.server");
		if (server != null && server.length() > 0) {
			URI base = new URI(server);
			p = base.getScheme();
			host = base.getHost();
			port = base.getPort();
		}
		URI uri = URIUtils.createURI(p, host, port, SERVER_PATH, query,
				null);
		if (BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, "crypted uri: " + uri.toString());
		}
		return uri;
	}
}
