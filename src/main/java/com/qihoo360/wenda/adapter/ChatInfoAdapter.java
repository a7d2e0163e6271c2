/*
 * Shows each conversation as its chat content over the other user's name.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import com.qihoo360.wenda.model.ChatInfo;

/** The user's conversations. */
public class ChatInfoAdapter extends ListDataAdapter<ChatInfo> {
	public ChatInfoAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(ChatInfo item) {
		// A missing chat or user gives an empty line instead of a crash.
		return item.getChat() == null ? "" : item.getChat().getContent();
	}

	@Override
	protected CharSequence subtitle(ChatInfo item) {
		return item.getUser() == null ? "" : item.getUser().getUserName();
	}
}
