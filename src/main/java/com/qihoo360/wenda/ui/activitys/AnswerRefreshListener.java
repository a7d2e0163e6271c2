/*
 * Handles pull-to-refresh and load-more on the answer list identically: each takes the last answer
 * shown by the adapter, stores its answer id as the activity's offset and asks the activity to
 * request answers with argument 1.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

final class AnswerRefreshListener implements OnRefreshListener {
    private SearchQuestionDetailActivity activity;

    AnswerRefreshListener(SearchQuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        AnswerInfo lastAnswer = activity.answerAdapter.getLastAnswer();
        // With no answer loaded there is no id to page from, so the pull indicator is stopped here
        // instead of issuing a request.
        if (lastAnswer == null) {
            activity.answerListView.onRefreshComplete();
            return;
        }
        activity.offset = lastAnswer.getAnswer_info().getAns_id();
        SearchQuestionDetailActivity.requestAnswers(activity, 1);
    }

    @Override
    public final void onLoadMore() {
        AnswerInfo lastAnswer = activity.answerAdapter.getLastAnswer();
        if (lastAnswer == null) {
            activity.answerListView.onRefreshComplete();
            return;
        }
        activity.offset = lastAnswer.getAnswer_info().getAns_id();
        SearchQuestionDetailActivity.requestAnswers(activity, 1);
    }
}
