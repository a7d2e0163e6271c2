/*
 * Question-detail reply handler. check requires ask_info. save stores the question, then inserts
 * every answer under the logged-in user's id: the best, own and recommended answers first, then
 * the page.
 */
package com.qihoo360.wenda.receiver;

import android.content.Context;

import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.QuestionDetailData;
import com.qihoo360.wenda.model.QuestionDetailResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ask/get: the question, its asker and all answers (best, mine, recommended, the page). */
public class QuestionDetailReceiver extends ResponseDispatcher<QuestionDetailResponse> {
	public QuestionDetailReceiver(Context context, ResponseListener listener) {
		super(context, listener, QuestionDetailResponse.class);
	}

	@Override
	protected int check(QuestionDetailResponse response) {
		return response.getData() == null || response.getData().getAsk_info() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(QuestionDetailResponse response) {
		QuestionDetailData data = response.getData();
		new QuestionDao(context).synchQuestionInfo(data.getAsk_info(), userId());
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and addAll on
		// it would throw. The three single answers go in even when null.
		List<AnswerInfo> answers = new ArrayList<AnswerInfo>(Arrays.asList(data.getBest_answer(),
				data.getMy_answer(), data.getRecommend_answer()));
		// A missing page adds nothing, but the three single answers are still inserted.
		if (data.getAnswer_list() != null) {
			answers.addAll(data.getAnswer_list());
		}
		new AnswerDao(context).insertAnswer(answers, userId());
	}
}
