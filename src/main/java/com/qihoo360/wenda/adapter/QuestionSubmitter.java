/*
 * Adapter for the urgent-help emotion list. It pages by the ask id of the last question shown and
 * can put a newly asked question at the top. submit only broadcasts the question under the list
 * screen's new-question action with the question as an extra. addNewQuestion is what actually
 * inserts it into this adapter's data.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo360.wenda.activity.Emotion_Qustions_List_Activity;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;

/** The urgent-help emotion list, paged by ask id; a newly asked question is put on top. */
public class QuestionSubmitter extends EmotionListAdapter {
	public QuestionSubmitter(Context context, View.OnClickListener onClickListener) {
		super(context, onClickListener);
	}

	@Override
	protected String pagingId(Question last) {
		// The next page is requested by this last question's ask id.
		return last.getAsk_id();
	}

	public void addNewQuestion(QuestionInfo questionInfo) {
		// Index 0 puts the question first, and notifyDataSetChanged redraws the list with it.
		data.add(0, questionInfo);
		notifyDataSetChanged();
	}

	/** Tells the help list that a question was asked. */
	public void submit(Context context, QuestionInfo questionInfo) {
		Intent intent = new Intent(Emotion_Qustions_List_Activity.EMOTION_ACTION_NAME_NEWQUESTION);
		intent.putExtra(Emotion_Qustions_List_Activity.ACTION_NEWQUESTION_KEY, questionInfo);
		context.sendBroadcast(intent);
	}
}
