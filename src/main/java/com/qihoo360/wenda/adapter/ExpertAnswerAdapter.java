/*
 * The expert's answered questions, shown like the user's own answers.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import java.util.List;

import com.qihoo360.wenda.dao.AnswerDao.QuestionAndAnswer;

/** The expert's answered questions on the hotline tab. */
public class ExpertAnswerAdapter extends MyAnswerAdapter {
	public ExpertAnswerAdapter(Context context) {
		super(context);
	}

	public void setAnswers(List<QuestionAndAnswer> answers) {
		setData(answers);
	}

	public List<QuestionAndAnswer> getAnswers() {
		// Returns the adapter's own list, so changes to it change the rows.
		return getData();
	}

	public void clear() {
		clearData();
	}
}
