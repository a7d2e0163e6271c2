/*
 * Reads and writes one access_token string in a private preferences file named by the caller, so
 * each name is an independent store.
 */
package com.qihoo360.wenda.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps an OAuth access token (e.g. "sina_oauth" for Weibo) in its own preferences file.
 */
public class OAuthTokenStore {
	private final SharedPreferences prefs;

	public OAuthTokenStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getAccessToken() {
		// Returns the empty string, not null, when no token is stored.
		return prefs.getString("access_token", "");
	}

	public void setAccessToken(String token) {
		// commit writes synchronously on the calling thread; its boolean success result is
		// dropped.
		prefs.edit().putString("access_token", token).commit();
	}
}
