/*
 * Handles taps on the emotion detail screen. Append opens the emotion chat for this ask and
 * answer, the loading area retries a failed load from offset 0, send submits an answer, and
 * comfort records the user's agreement with the question. The comfort path updates the server, the
 * in-memory question, the button and the local question store together.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.model.Question;
import com.qihoo.speechrecognition.WendaHelper;

final class EmotionDetailClickListener implements View.OnClickListener {
	private EmotionDetailActivity activity;

	EmotionDetailClickListener(EmotionDetailActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_append:
			this.activity.startActivity(EmotionChatActivity.newIntent(this.activity.askId, this.activity.myAnswerId, this.activity.askerName, this.activity.isMine));
			break;
		case R.id.layout_loading:
			// Nothing happens unless the previous load failed.
			if (this.activity.loadFailed) {
				this.activity.failLayout.setVisibility(View.GONE);
				EmotionDetailActivity.resetLoadFailed(this.activity, false);
				this.activity.loadingImage.setVisibility(View.VISIBLE);
				this.activity.loadingImage.startAnimation(this.activity.loadingAnimation);
				EmotionDetailActivity.requestAnswers(this.activity, 0);
			}
			break;
		case R.id.btn_send:
			EmotionDetailActivity.submitAnswer(this.activity);
			break;
		case R.id.btn_comfort:
			// An agree_status of 1 means comfort was already given, so repeat taps send nothing
			// and do not raise the count again.
			if (this.activity.detail.getAsk_info().getAsk_info().getAgree_status() != 1) {
				String askId = this.activity.detail.getAsk_info().getAsk_info().getAsk_id();
				HttpRequest request = WendaHelper.buildAgreeAskRequest(ApiClient.getQid(), askId);
				this.activity.addComponent(request);
				Question question = this.activity.detail.getAsk_info().getAsk_info();
				// The local model is updated right away rather than after the server replies. For
				// example, a count of 4 becomes 5 and the button reads "5个安慰".
				question.setAgree_status(1);
				question.setAgree_cnt(question.getAgree_cnt() + 1);
				int count = Integer.valueOf(this.activity.detail.getAsk_info().getAsk_info().getAgree_cnt());
				this.activity.comfortButton.setText(count + "个安慰");
				// The status was just set to 1, so the checked background is chosen here.
				this.activity.comfortButton.setBackgroundResource(this.activity.detail.getAsk_info().getAsk_info().getAgree_status() == 0 ? R.drawable.selector_btn_anwei_count_uncheck : R.drawable.selector_btn_anwei_count_checked);
				// The new count is also written to the local question store so it survives
				// reloading from there.
				this.activity.questionService.updateAgreeCnt(question.getAsk_id(), question.getAgree_cnt());
			}
			break;
		}
	}
}
