/*
 * Process-wide singleton holding the private global_setting preferences file; the first Context
 * passed to getInstance is kept, and later ones are ignored.
 */
package com.qihoo360.wenda.setting;

import android.content.Context;

import com.qihoo360.wenda.storage.PrefsStore;

public final class SettingManager {
	private static SettingManager instance = null;
	private Context context;

	private PrefsStore prefs;

	private SettingManager(Context context) {
		this.context = context;
		this.prefs = new PrefsStore(this.context, "global_setting",
				Context.MODE_PRIVATE);
	}

	public static synchronized SettingManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingManager(context);
		}

		return instance;
	}

	/**
	 * ApiClient.saveCookies stores the Q and T cookie values here under cookie_q and cookie_t.
	 */
	public final void saveCookieQ(String cookie) {
		this.prefs.putString2("cookie_q", cookie);
	}

	public final void saveCookieT(String cookie) {
		this.prefs.putString2("cookie_t", cookie);
	}
}
