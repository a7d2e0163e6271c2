/*
 * Handles a click on a question's comfort button. The question's position is read from the button
 * tag, and a question already agreed to is ignored. Otherwise it registers an agree request
 * through the adapter and marks the question agreed. It then raises the stored agree count by one
 * and saves it through the question service before redrawing.
 */
package com.qihoo360.wenda.ui.adapter;

import android.view.View;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.model.QuestionInfo;

final class ComfortClickListener implements View.OnClickListener {
	private QuestionListAdapter adapter;
	
	ComfortClickListener(QuestionListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comfort:
			// The position was stored in the tag by QuestionListAdapter.getView.
			int position = (Integer) v.getTag();
			QuestionInfo info = (adapter.questions.get(position));
			// Status 1 means already agreed, so repeat clicks neither send a request nor raise the
			// count again.
			if (info.getAsk_info().getAgree_status() != 1) {
				String askId = info.getAsk_info().getAsk_id();
				HttpRequest request = WendaHelper.buildAgreeAskRequest(
						ApiClient.getQid(), askId);
				adapter.registerRequest(request);
				// The local state is updated at once, without waiting for the request's result.
				info.getAsk_info().setAgree_status(1);
				info.getAsk_info().setAgree_cnt(info.getAsk_info().getAgree_cnt() + 1);
				adapter.questionService.updateAgreeCnt(info.getAsk_info().getAsk_id(), info.getAsk_info().getAgree_cnt());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
