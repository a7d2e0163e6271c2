/*
 * Handles taps on the emotion chat screen: retrying a failed load, sending a message, and the
 * more-menu's cancel and adopt buttons. Both menu buttons dismiss moreMenu before doing anything
 * else.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo.speechrecognition.WendaHelper;

final class EmotionChatClickListener implements View.OnClickListener {
	private EmotionChatActivity activity;

	EmotionChatClickListener(EmotionChatActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_loading:
			// The retry runs only after a failure. It hides the failure view, clears isSendFail,
			// restarts the spinner animation and asks for the chat details again.
			if (this.activity.isSendFail) {
				this.activity.failLayout.setVisibility(View.GONE);
				EmotionChatActivity.resetSendFail(this.activity, false);
				this.activity.loadingImage.setVisibility(View.VISIBLE);
				this.activity.loadingImage.startAnimation(this.activity.loadAnimation);
				HttpRequest request = WendaHelper.buildChatDetailsRequest(ApiClient.getQid(), this.activity.askId, this.activity.answerId);
				this.activity.addComponent(request);
			}
			break;
		case R.id.btn_send:
			EmotionChatActivity.sendMessage(activity);
			break;
		case R.id.btn_cancel:
			this.activity.moreMenu.dismiss();
			break;
		case R.id.btn_adopt:
			this.activity.moreMenu.dismiss();
			// The best-answer request goes out only after the menu has closed.
			EmotionChatActivity.requestBestAnswer(this.activity);
			break;
		}
	}
}
