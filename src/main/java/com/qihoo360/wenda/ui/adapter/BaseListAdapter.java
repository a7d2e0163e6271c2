/*
 * Base for list adapters that send HTTP requests and track the ones still pending. A request is
 * recorded under its tag only when GlobalContext.handleEvent accepts it with this adapter as the
 * listener. A success or an error for a recorded tag removes that entry. Subclasses supply the
 * items and may override the refresh and load hooks, which do nothing here.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.BaseAdapter;

import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListAdapter<T> extends BaseAdapter implements
		RequestResultListener {
	private Map<String, HttpRequest> entries = new HashMap<String, HttpRequest>();

	/**
	 * Returns false and records nothing when handleEvent refuses; a second request with the same
	 * tag replaces the first entry.
	 */
	public final boolean registerRequest(HttpRequest r) {
		if (GlobalContext.handleEvent(r, this)) {
			entries.put(r.tag, r);
			return true;
		} else
			return false;
	}

	private boolean hasRequest(String tag) {
		return entries != null && entries.containsKey(tag);
	}

	/**
	 * Both result callbacks are final and only drop the pending entry, so subclasses learn nothing
	 * of the response here.
	 */
	@Override
	public final void onSuccess(String tag, String resp) {
		if (hasRequest(tag)) {
			entries.remove(tag);
		}
	}

	@Override
	public final void onError(String tag, ErrorCode e) {
		if (hasRequest(tag)) {
			entries.remove(tag);
		}
	}

	public boolean hasMore() {
		return false;
	}

	public abstract List<T> getItems();

	public void onRefresh() {
	}

	public void onDataLoaded(List<T> items) {
	}

	public static void init() {
	}
}
