/*
 * A chat adapter for emotion conversations that behaves exactly like ChatAdapter.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

/** The messages of an emotion conversation. */
public class EmotionChatAdapter extends ChatAdapter {
	public EmotionChatAdapter(Context context) {
		super(context);
	}
}
