/*
 * Wraps one named SharedPreferences file opened in the constructor; each putString2 takes a fresh
 * editor and commits synchronously.
 */
package com.qihoo360.wenda.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
	private Context context;
	private String name;
	private SharedPreferences preferences;

	// The mode argument is ignored; the preferences are always private.
	public PrefsStore(Context context, String name, int modePrivate) {
		this.context = context;
		this.name = name;
		this.preferences = this.context.getSharedPreferences(this.name,
				Context.MODE_PRIVATE);
	}

	public final void putString2(String key, String value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(key, value).commit();
	}
}
