/*
 * Refreshes the emotion detail answer list by calling notifyDataSetChanged whenever a message
 * arrives.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgType;

final class EmotionDetailCallback implements MsgListener {
	private EmotionDetailActivity activity;

	EmotionDetailCallback(EmotionDetailActivity a) {
		this.activity = a;
	}

	@Override
	public final boolean onMessage(MsgType msgType) {
		this.activity.answerAdapter.notifyDataSetChanged();
		return false;
	}
}
