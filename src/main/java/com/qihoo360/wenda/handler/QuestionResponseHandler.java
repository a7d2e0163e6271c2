/*
 * Checks one page of a category's questions and stores it locally for the current user. check
 * gives bad data for missing data or list, no data for an empty list, and 0 otherwise. save then
 * tags each question as another user's question before passing the whole list to QuestionDao.
 */
package com.qihoo360.wenda.handler;

import android.content.Context;

import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.response.QuestionCardResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** ask/asklist: the questions of a category, kept as "others" questions. */
public class QuestionResponseHandler extends ResponseDispatcher<QuestionCardResponse> {
	public QuestionResponseHandler(Context context, ResponseListener listener) {
		super(context, listener, QuestionCardResponse.class);
	}

	@Override
	protected int check(QuestionCardResponse response) {
		if (response.getData() == null || response.getData().getAsk_list() == null) {
			return ERR_BAD_DATA;
		}
		return response.getData().getAsk_list().isEmpty() ? ERR_NO_DATA : 0;
	}

	@Override
	protected void save(QuestionCardResponse response) {
		// Reads the list without a null test, relying on check having rejected missing data.
		for (QuestionInfo info : response.getData().getAsk_list()) {
			// Entries without ask_info are not tagged but are still passed on in the list.
			if (info.getAsk_info() != null) {
				// The type is held as text, so the constant is converted to a string.
				info.getAsk_info().setType(Question.TYPE_OTHER_ASK_QUESTION + "");
			}
		}
		new QuestionDao(context).synchQuestionInfo(response.getData().getAsk_list(), userId());
	}
}
