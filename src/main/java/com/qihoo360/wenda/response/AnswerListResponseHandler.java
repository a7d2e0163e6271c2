/*
 * User's answer-list reply handler. check requires ask_list. For each item, save tags and stores
 * the question when its nested question is present, then inserts the answer in either case. All
 * rows are written under the logged-in user's id.
 */
package com.qihoo360.wenda.response;

import android.content.Context;

import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.AnswerListResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;

import java.util.Collections;

/** user/answerlist: each answered question and its answer, read back by selectQuestionAnswer. */
public class AnswerListResponseHandler extends ResponseDispatcher<AnswerListResponse> {
	public AnswerListResponseHandler(Context context, ResponseListener listener) {
		super(context, listener, AnswerListResponse.class);
	}

	@Override
	protected int check(AnswerListResponse response) {
		return response.getData() == null || response.getData().getAsk_list() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(AnswerListResponse response) {
		QuestionDao questionDao = new QuestionDao(context);
		AnswerDao answerDao = new AnswerDao(context);
		for (QuestionAndAnswerInfo item : response.getData().getAsk_list()) {
			// An item missing its question only skips question storage; its answer, even if null,
			// is still inserted below.
			if (item.getAsk_info() != null && item.getAsk_info().getAsk_info() != null) {
				item.getAsk_info().getAsk_info().setType(Question.TYPE_ANSWER_LIST_QUESTION + "");
				questionDao.synchQuestionInfo(item.getAsk_info(), userId());
			}
			// The explicit type witness makes singletonList fit insertAnswer's list of AnswerInfo.
			answerDao.insertAnswer(Collections.<AnswerInfo>singletonList(item.getAnswer_info()), userId());
		}
	}
}
