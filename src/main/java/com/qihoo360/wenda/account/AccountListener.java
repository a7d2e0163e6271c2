/*
 * Runs a user-centre log-in with the stored name and password and fans its progress out to every
 * LoginCallback in one static registry. startLogin tells the callbacks it has begun, then sends
 * the request through LoginCommitor. Replies arrive through UserCenterHandler, which calls
 * onBasicValid back on this object. Failures are reported from here, while success reaches the
 * callbacks through notifyLogin.
 */
package com.qihoo360.wenda.account;

import android.content.Context;

import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.LoginCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.LoginGetParam;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.response.UserCenterHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs in at the user centre (UserIntf.login through LoginCommitor) and tells every registered
 * LoginCallback how it went; the reply's user and cookies go to AppGlobal (UserCenterHandler,
 * which also calls notifyLogin after a register or bind).
 */
public class AccountListener implements ResponseListener {
	/**
	 * Static and shared by all instances: a callback registered through any instance hears every
	 * log-in until it is unregistered.
	 */
	private static final List<LoginCallback> callbacks = new ArrayList<LoginCallback>();
	private final Context context;
	private String username;
	private String password;

	public AccountListener(Context context) {
		this.context = context;
	}

	public AccountListener(Context context, String username, String password) {
		this(context);
		this.username = username;
		this.password = password;
	}

	/**
	 * Null and already-registered callbacks are ignored, so each callback is told at most once per
	 * event.
	 */
	public static synchronized void register(LoginCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/**
	 * addListener, setCallback and setRegisterCallback all just add to the same shared registry.
	 */
	public static void addListener(LoginCallback callback) {
		register(callback);
	}

	public static synchronized void unregister(LoginCallback callback) {
		callbacks.remove(callback);
	}

	public void setCallback(LoginCallback callback) {
		register(callback);
	}

	public void setRegisterCallback(LoginCallback callback) {
		register(callback);
	}

	private static synchronized List<LoginCallback> callbacks() {
		// A copy made under the lock, so a callback may register or unregister while it is being
		// notified.
		return new ArrayList<LoginCallback>(callbacks);
	}

	public void startLogin() {
		for (LoginCallback callback : callbacks()) {
			callback.onBegin();
		}
		LoginGetParam param = new LoginGetParam(context, username, password, false, "", "");
		// This object is the handler's ResponseListener, so its validation callbacks below receive
		// the reply.
		new LoginCommitor(context, param, new UserCenterHandler(context, this)).execute();
	}

	@Override
	public void onBasicValid(boolean isValid, int code, BaseResponse response) {
		// Only failure is reported here; a valid reply leads to notifyLogin instead.
		if (!isValid) {
			for (LoginCallback callback : callbacks()) {
				callback.onFail(code);
			}
		}
	}

	@Override
	public void onOptionValid(boolean isValid, int code, BaseResponse response) {
	}

	@Override
	public void onSaveComplete() {
	}

	/** Tells every callback that a user logged in (login, register or bind stored it). */
	public static void notifyLogin(Context context) {
		// The name is lowercased, so names starting with "360U" and "360u" are both treated as
		// shadow names.
		boolean shadow = AppGlobal.getInstance(context).getUsername().toLowerCase().startsWith("360u");
		for (LoginCallback callback : callbacks()) {
			callback.onCheckUsername(shadow);
			callback.onSuccess();
		}
	}
}
