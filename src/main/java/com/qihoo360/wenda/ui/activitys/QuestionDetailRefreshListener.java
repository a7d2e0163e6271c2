/*
 * Pull-to-refresh callbacks for QuestionDetailActivity that set its lastAnswerId and then call
 * requestAnswers. A refresh clears the id and passes 0, while load-more passes the id of the last
 * listed answer with 1.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

/**
 * 问题详情页的监听器
 */
final class QuestionDetailRefreshListener implements OnRefreshListener {

    private QuestionDetailActivity activity;

    /**
     * 获取Activity对象
     *
     * @param activity 活动对象
     */
    QuestionDetailRefreshListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * 下拉刷新处理事件
     */
    @Override
    public final void onRefresh() {
        // Cleared before requestAnswers runs, so the flag-0 request carries no previous answer id.
        activity.lastAnswerId = "";
        QuestionDetailActivity.requestAnswers(activity, 0);
    }

    /**
     * 上推刷新处理事件
     */
    @Override
    public final void onLoadMore() {
        // 上推，加载更多历史答案数据
        AnswerInfo lastAnswer = activity.answerAdapter.getLastAnswer();
        // With no answers listed there is nothing to page from, so only the refresh state is
        // ended.
        if (lastAnswer == null) {
            activity.listView.onRefreshComplete();
        } else {
            activity.lastAnswerId = lastAnswer.getAnswer_info().getAns_id();
            QuestionDetailActivity.requestAnswers(activity, 1);
        }
    }
}
