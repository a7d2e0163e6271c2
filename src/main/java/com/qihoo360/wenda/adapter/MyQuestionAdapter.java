/*
 * The user's own questions, with setters that map onto the base list.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import java.util.List;

import com.qihoo360.wenda.model.Question;

/** The user's own questions. */
public class MyQuestionAdapter extends RelatedQuestionAdapter {
	public MyQuestionAdapter(Context context) {
		super(context);
	}

	public void setQuestions(List<Question> questions) {
		setData(questions);
	}

	public List<Question> getQuestions() {
		// Returns the adapter's own list, not a copy.
		return getData();
	}

	public void clear() {
		clearData();
	}
}
