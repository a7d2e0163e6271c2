/*
 * Shows each question with the user's answer under it.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import com.qihoo360.wenda.dao.AnswerDao.QuestionAndAnswer;

/** Questions with the user's answer under each. */
public class MyAnswerAdapter extends ListDataAdapter<QuestionAndAnswer> {
	public MyAnswerAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(QuestionAndAnswer item) {
		// A missing question or answer gives an empty line.
		return item.getQuestion() == null ? "" : item.getQuestion().getContent();
	}

	@Override
	protected CharSequence subtitle(QuestionAndAnswer item) {
		return item.getAnswer() == null ? "" : item.getAnswer().getContent();
	}
}
