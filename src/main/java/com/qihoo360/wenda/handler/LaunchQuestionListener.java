/*
 * Handles the reply to posting a question. After check rejects missing data, save writes the new
 * ask id and online count to AppGlobal, clears the draft and this user's related questions, then
 * stores the returned related questions tagged as related. Helper users are replaced the same way:
 * the old helper rows are deleted and the new ones stored with qid "0".
 */
package com.qihoo360.wenda.handler;

import android.content.Context;

import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.model.LaunchQuestionResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/**
 * ask/add: keeps the new ask id and the online count, the related questions and the users who
 * may help (stored with qid 0, as UserDao's helper rows), and drops the draft.
 */
public class LaunchQuestionListener extends ResponseDispatcher<LaunchQuestionResponse> {
	public LaunchQuestionListener(Context context, ResponseListener listener) {
		super(context, listener, LaunchQuestionResponse.class);
	}

	@Override
	protected int check(LaunchQuestionResponse response) {
		return response.getData() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(LaunchQuestionResponse response) {
		LaunchQuestionResponse.LaunchQuestionData data = response.getData();
		appGlobal.setAskId(data.getAsk_id());
		appGlobal.setOnlinePersonCount(data.getUsers_online_cnt());
		QuestionDao questionDao = new QuestionDao(context);
		// The deletions run before the inserts, so the new reply's related questions and helpers
		// replace the old rows instead of mixing with them.
		questionDao.deleteDraftQuestion();
		questionDao.deleteRelatedQuestion(userId());
		if (data.getRelated_asks() != null) {
			for (Question question : data.getRelated_asks()) {
				// The type is held as text, so the numeric constant is converted to a string.
				question.setType(Question.TYPE_RELATED_QUESTION + "");
			}
			questionDao.synchQuestion(data.getRelated_asks(), userId());
		}
		UserDao userDao = new UserDao(context);
		userDao.deleteHelpUser();
		if (data.getUsers() != null) {
			for (UserInfo user : data.getUsers()) {
				// Overwrites the reply's qid with "0" so these rows count as helper rows for
				// deleteHelpUser.
				user.setQid("0");
			}
			userDao.synchUser(data.getUsers());
		}
	}
}
