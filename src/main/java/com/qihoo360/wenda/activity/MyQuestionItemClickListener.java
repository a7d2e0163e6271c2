/*
 * Opens the detail screen for a tapped question, passing its ask_id as the only extra. It uses the
 * emotion detail screen when the question's src is 28 and the normal detail screen otherwise.
 */
package com.qihoo360.wenda.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.Question;

/**
 * Listener of itemClick event of {@link MyQuestionActivity}
 *
 */
class MyQuestionItemClickListener implements AdapterView.OnItemClickListener {

	final MyQuestionActivity activity;

	MyQuestionItemClickListener(MyQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes activity.myQuestions rather than the adapter. The footer row sits at position
		// size(), for example 10 with ten questions, so this bounds check keeps a tap on it from
		// throwing.
		if (activity.myQuestions != null && position < activity.myQuestions.size()) {
			Question q = activity.myQuestions.get(position);

			if (q != null) {
				// 如果是草稿箱或审核状态的，则不允许进入问题详情查看页面
				int status = DBHelper.toInt(q.getStatus());
				// Questions with status 3 or 2 are left unopened.
				if (status != 3
						&& status != 2) {
					String ask_id = q.getAsk_id();
					Intent i = new Intent();
					if (q.getSrc() == 28) {
						i.setClass(activity,
								QuestionDetailEmotionActivity.class);
					} else {
						i.setClass(activity, QuestionDetailActivity.class);
					}

					i.putExtra("ask_id", ask_id);
					activity.startActivity(i);
				}
			}
		}
	}
}
