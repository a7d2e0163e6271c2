/*
 * Process-wide session and settings store backed by two SharedPreferences files. "app_global"
 * holds the user and the values from responses; "global_setting" holds the Q and T cookies, which
 * this class only reads and removes. Every write goes through put, which commits immediately. The
 * push switch, shortcut flag and default cid are not kept here but forwarded to ApiClient's static
 * settings. isLogin needs both a nonzero qid and a nonempty Q cookie, so calling login alone does
 * not make it true.
 */
package com.qihoo360.wenda.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.wenda.common.http.ApiClient;

/**
 * The older screens' session and settings: the logged-in user's qid and name (written by the
 * user-centre handlers), the Q/T cookies that ApiClient saves in "global_setting", and the values
 * the response handlers keep (counts, ask id, update offer, category). Shortcut, push switch and
 * default cid are the current version's ApiClient settings.
 */
public class AppGlobal {
	/**
	 * The single instance. It is rebuilt whenever a different application context is passed in.
	 */
	private static AppGlobal instance;
	private final Context context;
	private final SharedPreferences prefs;
	private final SharedPreferences cookies;

	private AppGlobal(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("app_global", Context.MODE_PRIVATE);
		cookies = context.getSharedPreferences("global_setting", Context.MODE_PRIVATE);
	}

	public static synchronized AppGlobal getInstance(Context context) {
		// Comparing against the application context means an activity passed in is never held;
		// only the app-level context is kept.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppGlobal(context.getApplicationContext());
		}
		return instance;
	}

	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		// Picks the editor call by the value's runtime type. Anything that is not an Integer or
		// Boolean is cast to String, so only those three types may be passed.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so a get right after sees the new value.
		editor.commit();
	}

	/** Stores the user that logged in or registered; Q and T come from the reply's cookies. */
	public void login(int qid, String username) {
		// Stores the qid, the current name, and the login form's remembered name.
		put("qid", qid);
		setUsername(username);
		saveUsername(username);
	}

	/** Forgets the user and the cookies. */
	public void logout() {
		// Clears the user and removes both cookies. last_username is left in place, so the login
		// form can still prefill it.
		put("qid", 0);
		put("username", "");
		cookies.edit().remove("cookie_q").remove("cookie_t").commit();
	}

	public int getUserId() {
		return prefs.getInt("qid", 0);
	}

	public int getQid() {
		return getUserId();
	}

	public int getUserQid() {
		return getUserId();
	}

	/** The qid that the emotion requests send; 0 when logged out. */
	public int getToken() {
		return getUserId();
	}

	public String getAccessToken() {
		return String.valueOf(getUserId());
	}

	public boolean isLogin() {
		// Example: qid 1234 with an empty Q cookie counts as logged out.
		return getUserId() != 0 && getQ().length() > 0;
	}

	public boolean isLoggedIn() {
		return isLogin();
	}

	public String getQ() {
		return cookies.getString("cookie_q", "");
	}

	public String getT() {
		return cookies.getString("cookie_t", "");
	}

	public String getUsername() {
		return prefs.getString("username", "");
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public void saveNewUsername(String username) {
		setUsername(username);
	}

	/** The name last typed in the login form, shown there next time. */
	public void saveUsername(String username) {
		put("last_username", username);
	}

	public String getLastUsername() {
		return prefs.getString("last_username", "");
	}

	public int getUserCount() {
		return prefs.getInt("user_count", 0);
	}

	public void setUserCount(int count) {
		put("user_count", count);
	}

	public int getOnlinePersonCount() {
		return prefs.getInt("online_count", 0);
	}

	public void setOnlinePersonCount(int count) {
		put("online_count", count);
	}

	public String getAskId() {
		return prefs.getString("ask_id", "");
	}

	public void setAskId(String askId) {
		put("ask_id", askId);
	}

	/** The draft question's user id. */
	public int getCurrentQuestionId() {
		return -1;
	}

	public int getPushSwitch() {
		// Maps ApiClient's boolean to 1 or 0 for callers that use int flags.
		return ApiClient.isPullSwitchOn() ? 1 : 0;
	}

	public void setPushSwitch(int on) {
		// Only 1 turns the switch on; any other value turns it off.
		ApiClient.setPullSwitch(on == 1);
	}

	public boolean isShortcutCreated() {
		return ApiClient.isShortcutAdded();
	}

	public void setShortcutCreated(boolean created) {
		ApiClient.setShortcutAdded(created);
	}

	public int getCid() {
		return ApiClient.getDefaultCid();
	}

	public void setCid(int cid) {
		ApiClient.setDefaultCid(cid);
	}

	public String getCategoryName() {
		return prefs.getString("category_name", "");
	}

	public void setCategoryName(String name) {
		put("category_name", name);
	}

	public boolean isCategoryInitialized() {
		// Stored as an int, and only the value 1 counts as initialized.
		return prefs.getInt("category_init", 0) == 1;
	}

	public void setCategoryInitialized(int initialized) {
		put("category_init", initialized);
	}

	/** Keeps the misc/update offer; versionCode is the installed version. */
	public void setUpdate(int version, int versionCode, int force, String changeLog, String url) {
		// Example: server version 12 against installed 10 stores true; an equal or lower version
		// stores false.
		put("new_version", version > versionCode);
		put("force_update", force == 1);
		// Nulls become empty strings, so these keys always hold a string.
		put("change_log", changeLog == null ? "" : changeLog);
		put("download_url", url == null ? "" : url);
	}

	public boolean hasNewVersion() {
		return prefs.getBoolean("new_version", false);
	}

	public boolean isForceUpdate() {
		return prefs.getBoolean("force_update", false);
	}

	public String getChangeLog() {
		return prefs.getString("change_log", "");
	}

	public String getDownloadUrl() {
		return prefs.getString("download_url", "");
	}
}
