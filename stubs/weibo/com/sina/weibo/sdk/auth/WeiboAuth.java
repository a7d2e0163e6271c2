// Stand-in for the Sina Weibo SDK (a sign-in service no registry serves): only what the app calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo registration: app key, redirect address and scope. */
public class WeiboAuth {
	private final Context context;
	private final String appKey;

	/**
	 * Drops redirectUrl and scope, which the SDK keeps.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
		this.appKey = appKey;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}
}
