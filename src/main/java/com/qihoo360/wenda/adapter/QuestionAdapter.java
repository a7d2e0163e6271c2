/*
 * Feeds a category's questions to the shared list adapter. The setters and clear pass straight
 * through to its data methods, and each row shows the question text over its answer count.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import java.util.List;

import com.qihoo360.wenda.model.QuestionInfo;

/** Questions of a category. */
public class QuestionAdapter extends ListDataAdapter<QuestionInfo> {
	public QuestionAdapter(Context context) {
		super(context);
	}

	public void setQuestionInfos(List<QuestionInfo> questionInfos) {
		setData(questionInfos);
	}

	public List<QuestionInfo> getQuestionInfos() {
		return getData();
	}

	public void clearQuestions() {
		clearData();
	}

	@Override
	protected CharSequence title(QuestionInfo item) {
		return item.getAsk_info() == null ? "" : item.getAsk_info().getContent();
	}

	@Override
	protected CharSequence subtitle(QuestionInfo item) {
		// A null ask_info gives an empty subtitle instead of failing. Otherwise the count is
		// concatenated into text, so 3 answers shows "3".
		return item.getAsk_info() == null ? "" : item.getAsk_info().getAnswer_cnt() + "";
	}
}
