/*
 * An emotion list that pages from the last question's rank.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;
import android.view.View;

import com.qihoo360.wenda.model.Question;

/** The most-concerned emotion list, paged by rank. */
public class HotQuestionAdapter extends EmotionListAdapter {
	public HotQuestionAdapter(Context context, View.OnClickListener onClickListener) {
		super(context, onClickListener);
	}

	@Override
	protected String pagingId(Question last) {
		// The rank of the last row is sent as the paging id for the next pull-up.
		return last.getRank();
	}
}
