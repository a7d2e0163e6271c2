/*
 * Works like the plain chat callback, but for EmotionChatActivity: it requests fresh chat details
 * for askId and answerId, then marks that answer read in the message manager.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgType;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo.speechrecognition.WendaHelper;

final class EmotionChatAnswerCallback implements MsgListener {
	private EmotionChatActivity activity;

	EmotionChatAnswerCallback(EmotionChatActivity a) {
		this.activity = a;
	}

	@Override
	public final boolean onMessage(MsgType msgType) {
		HttpRequest request = WendaHelper.buildChatDetailsRequest(ApiClient.getQid(), this.activity.askId, this.activity.answerId);
		this.activity.addComponent(request);
		GlobalContext.getConfig().getMsgManagerProvider().getMsgManager().markAnswerRead(this.activity.askId, this.activity.answerId);
		return false;
	}
}
