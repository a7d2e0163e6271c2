/*
 * Drives paging of the emotion detail answer list through the activity's lastCursor. A pull-down
 * refresh empties the cursor and calls requestAnswers with mode 0. Load-more sets the cursor to
 * the id of the last shown answer and calls it with mode 1, so the cursor is always written before
 * the request that reads it.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

final class EmotionDetailRefreshListener implements OnRefreshListener {

    private EmotionDetailActivity activity;

    EmotionDetailRefreshListener(final EmotionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.lastCursor = "";
        EmotionDetailActivity.requestAnswers(activity, 0);
    }

    @Override
    public final void onLoadMore() {
        AnswerInfo answerInfo = activity.answerAdapter.getLastAnswer();
        // With no answers loaded there is no id to page from, so the refresh indicator is stopped
        // and no request is sent.
        if (null == answerInfo) {
            activity.answerListView.onRefreshComplete();
        } else {
            activity.lastCursor = answerInfo.getAnswer_info().getAns_id();
            EmotionDetailActivity.requestAnswers(activity, 1);
        }
    }
}
