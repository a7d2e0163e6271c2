/*
 * receive stops at the first failure. A listener always gets onBasicValid, gets onOptionValid only
 * after a zero error code, and gets onSaveComplete only after save returns. Subclasses change
 * behaviour by overriding errorCode, check and save, and type tells Gson which class to build.
 * appGlobal exists only when a context is given, so save and userId need one.
 */
package com.qihoo360.wenda.response;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.UpdateData;
import com.qihoo360.wenda.util.CommonUtils;

/**
 * Turns a commitor's reply into listener calls: parse, envelope check (onBasicValid), data check
 * (onOptionValid), store (save), then onSaveComplete. Built with (Context, listener) it handles
 * misc/update and keeps the offer in AppGlobal; each other endpoint's handler subclasses it.
 */
public class ResponseDispatcher<T extends WendaResponse> implements ResponseReceiver {
	public static final int ERR_EMPTY = 1000001;
	public static final int ERR_PARSE = 1000002;
	public static final int ERR_NULL = 1000003;
	public static final int ERR_BAD_DATA = 100001;
	public static final int ERR_NO_DATA = 100002;

	protected final Context context;
	protected final ResponseListener listener;
	protected final AppGlobal appGlobal;
	private final Class<T> type;

	/**
	 * Correct only when T is UpdateResponse: the cast is unchecked, and the default check and save
	 * cast the reply to UpdateResponse.
	 */
	@SuppressWarnings("unchecked")
	public ResponseDispatcher(Context context, ResponseListener listener) {
		this(context, listener, (Class<T>) UpdateResponse.class);
	}

	protected ResponseDispatcher(Context context, ResponseListener listener, Class<T> type) {
		this.context = context;
		this.listener = listener;
		// A null context leaves appGlobal null, so handlers built that way must not call userId or
		// use appGlobal.
		this.appGlobal = context == null ? null : AppGlobal.getInstance(context);
		this.type = type;
	}

	@Override
	public void receive(String json) {
		if (TextUtils.isEmpty(json)) {
			listener.onBasicValid(false, ERR_EMPTY, null);
			return;
		}
		T response;
		try {
			response = new Gson().fromJson(json, type);
		} catch (RuntimeException e) {
			listener.onBasicValid(false, ERR_PARSE, null);
			return;
		}
		// Gson yields null for the text null.
		if (response == null) {
			listener.onBasicValid(false, ERR_NULL, null);
			return;
		}
		// Replies that are not BaseResponse, such as UpdateResponse, reach the listener as null.
		BaseResponse base = response instanceof BaseResponse ? (BaseResponse) response : null;
		int error = errorCode(response);
		listener.onBasicValid(error == 0, error, base);
		if (error != 0) {
			return;
		}
		int check = check(response);
		listener.onOptionValid(check == 0, check, base);
		if (check != 0) {
			return;
		}
		save(response);
		listener.onSaveComplete();
	}

	/** The server's error code; 0 is success. */
	protected int errorCode(T response) {
		return response.getReq_err();
	}

	/** 0 when the reply holds what the job needs, else ERR_BAD_DATA or ERR_NO_DATA. */
	protected int check(T response) {
		return ((UpdateResponse) response).getData() == null ? ERR_BAD_DATA : 0;
	}

	/** Stores what the reply holds. */
	protected void save(T response) {
		UpdateData data = ((UpdateResponse) response).getData();
		appGlobal.setUpdate(data.getVersion(), CommonUtils.getVersionCode(context), data.getForce(),
				data.getChangelog(), data.getUrl());
	}

	/** The logged-in user's id, under which the older DAOs keep rows. */
	protected int userId() {
		return appGlobal.getUserId();
	}
}
