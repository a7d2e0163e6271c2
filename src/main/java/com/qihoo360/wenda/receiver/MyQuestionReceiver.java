/*
 * User's question list handler. check requires ask_list. save tags every question with
 * TYPE_MY_QUESTION before storing. Flag 0 replaces the stored questions of that type, and other
 * flags merge the page.
 */
package com.qihoo360.wenda.receiver;

import android.content.Context;

import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.MyQuestionListData;
import com.qihoo360.wenda.model.MyQuestionListResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** user/asklist: the user's own questions; a first page (flag 0) replaces the stored ones. */
public class MyQuestionReceiver extends ResponseDispatcher<MyQuestionListResponse> {
	public MyQuestionReceiver(Context context, ResponseListener listener) {
		super(context, listener, MyQuestionListResponse.class);
	}

	@Override
	protected int check(MyQuestionListResponse response) {
		return response.getData() == null || response.getData().getAsk_list() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(MyQuestionListResponse response) {
		MyQuestionListData data = response.getData();
		for (Question question : data.getAsk_list()) {
			// Tagging before storing lets the flag-0 replace, which is scoped to TYPE_MY_QUESTION,
			// find these rows; setType takes text, hence the + "".
			question.setType(Question.TYPE_MY_QUESTION + "");
		}
		QuestionDao dao = new QuestionDao(context);
		if (data.getFlag() == 0) {
			dao.synchQuestionDel(data.getAsk_list(), Question.TYPE_MY_QUESTION, userId());
		} else {
			dao.synchQuestion(data.getAsk_list(), userId());
		}
	}
}
