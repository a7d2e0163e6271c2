/*
 * Shows related questions as rows of question text over answer count, using the shared list
 * adapter's data.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import com.qihoo360.wenda.model.Question;

/** Related questions on the ask-success screen. */
public class RelatedQuestionAdapter extends ListDataAdapter<Question> {
	public RelatedQuestionAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(Question item) {
		return item.getContent();
	}

	@Override
	protected CharSequence subtitle(Question item) {
		// The count is concatenated into text, so no answers shows "0".
		return item.getAnswer_cnt() + "";
	}
}
