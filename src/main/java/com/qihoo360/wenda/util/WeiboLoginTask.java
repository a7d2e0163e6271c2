/*
 * Signs in with Weibo: start hands this object to the SSO handler, which reports back through
 * onComplete or onWeiboException. On success the access token is stored first, then the uid and
 * userName values are packed into a small JSON object and passed to the listener as text. On
 * failure the SDK exception goes to the listener unchanged.
 */
package com.qihoo360.wenda.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.qihoo360.wenda.token.OAuthTokenStore;
import com.qihoo360.wenda.weibo.WeiboRequestListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/** Weibo sign-in: authorizes through SSO, keeps the token as "sina_oauth" and hands on the user. */
public class WeiboLoginTask implements WeiboAuthListener {
	private final Activity activity;
	private final SsoHandler ssoHandler;
	private final WeiboRequestListener listener;

	public WeiboLoginTask(Activity activity, SsoHandler ssoHandler, WeiboRequestListener listener) {
		this.activity = activity;
		this.ssoHandler = ssoHandler;
		this.listener = listener;
	}

	public void start() {
		ssoHandler.authorize(this);
	}

	@Override
	public void onComplete(Bundle values) {
		new OAuthTokenStore(activity, "sina_oauth").setAccessToken(values.getString("access_token"));
		JsonObject user = new JsonObject();
		user.addProperty("id", values.getString("uid"));
		user.addProperty("name", values.getString("userName"));
		listener.onComplete(user.toString());
	}

	@Override
	public void onWeiboException(WeiboException e) {
		listener.onError(e);
	}
}
