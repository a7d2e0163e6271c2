/*
 * Handles taps on the chat screen. The loading area retries a failed load, while the other two
 * buttons send a message or choose the best answer through ChatActivity.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo.speechrecognition.WendaHelper;

final class ChatClickListener implements View.OnClickListener {
	private ChatActivity activity;

	ChatClickListener(ChatActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_loading:
			// A tap on the loading area does nothing unless an error is showing. A retry clears
			// the flag, shows the spinner, hides the failure view and requests the same chat
			// details again.
			if (this.activity.errorShown) {
				ChatActivity.clearErrorShown(this.activity, false);
				this.activity.loadingImage.setVisibility(View.VISIBLE);
				this.activity.failLayout.setVisibility(View.GONE);
				HttpRequest request = WendaHelper.buildChatDetailsRequest(ApiClient.getQid(), this.activity.askId, this.activity.answerId);
				this.activity.addComponent(request);
			}
			break;
		case R.id.txt_send:
			ChatActivity.sendMessage(this.activity);
			break;
		case R.id.btn_satisfy:
			ChatActivity.chooseBestAnswer(this.activity);
			break;
		}
	}
}
