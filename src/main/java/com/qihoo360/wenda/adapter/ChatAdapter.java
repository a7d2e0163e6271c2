/*
 * Lists a conversation's messages, reusing ChatInfoAdapter's text for each message's chat info.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import java.util.List;

import com.qihoo360.wenda.model.ChatWithLayout;

/** The messages of one conversation. */
public class ChatAdapter extends ListDataAdapter<ChatWithLayout> {
	/**
	 * Used only for its title and subtitle text, never as a list adapter.
	 */
	private final ChatInfoAdapter rows;

	public ChatAdapter(Context context) {
		super(context);
		rows = new ChatInfoAdapter(context);
	}

	public void setChatWithLayouts(List<ChatWithLayout> chatWithLayouts) {
		setData(chatWithLayouts);
	}

	@Override
	protected CharSequence title(ChatWithLayout item) {
		// Both lines come from the wrapped ChatInfo, so any layout data in the item is not used
		// here.
		return rows.title(item.getChatInfo());
	}

	@Override
	protected CharSequence subtitle(ChatWithLayout item) {
		return rows.subtitle(item.getChatInfo());
	}
}
