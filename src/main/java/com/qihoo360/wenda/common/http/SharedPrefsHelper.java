/*
 * Reads and writes the app's default shared preferences through one preferences object and one
 * editor, each cached statically from the first Context passed in, so later contexts are ignored.
 * Every put commits synchronously.
 */
package com.qihoo360.wenda.common.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SharedPrefsHelper {
	private static SharedPreferences.Editor editor = null;
	private static SharedPreferences prefs = null;

	private static SharedPreferences.Editor getEditor(Context context) {
		// All callers write through this single editor, and each put commits right away, so no
		// edits stay pending between calls.
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(context)
					.edit();
		}
		return editor;
	}

	// The def argument is ignored; 0 is the default.
	public static int getInt2(Context context, String var, int def) {
		return getPrefs(context).getInt(var, 0);
	}

	// The def argument is ignored; 0 is the default.
	public static long getLong2(Context context, String var, long def) {
		return getPrefs(context).getLong(var, 0L);
	}

	public static Boolean getBoolean2(Context context, String var, Boolean def) {
		// def is unboxed by getBoolean, so a null default throws NullPointerException; putBoolean2
		// has the same rule for its value.
		return getPrefs(context).getBoolean(var, def);
	}

	public static String getString2(Context context, String var, String def) {
		return getPrefs(context).getString(var, def);
	}

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}

	public static void putInt2(Context context, String var, int value) {
		getEditor(context).putInt(var, value).commit();
	}

	public static void putLong2(Context context, String var, long value) {
		getEditor(context).putLong(var, value).commit();
	}

	public static void putBoolean2(Context context, String var, Boolean value) {
		getEditor(context).putBoolean(var, value).commit();
	}

	public static void putString3(Context context, String var, String value) {
		getEditor(context).putString(var, value).commit();
	}
}
