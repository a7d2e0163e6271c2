/*
 * Pull-down reloads from the start, with an empty offset and flag 0. Pull-up passes the last
 * loaded question's ask id as the offset, with flag 1.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

final class QuestionRefreshListener implements OnRefreshListener {

    QuestionRefreshListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;
    @Override
    public final void onRefresh() {
        fragment.offset = "";
        QuestionFragment.loadQuestionList(fragment, 0);
    }

    @Override
    public final void onLoadMore() {
        if (fragment.adapter.getLastQuestionInfo() != null) {
            fragment.offset = fragment.adapter.getLastQuestionInfo().getAsk_info().getAsk_id();
            QuestionFragment.loadQuestionList(fragment, 1);
        } else {
            // With no questions loaded there is nothing to page after, so the indicator is just
            // stopped.
            fragment.listView.onRefreshComplete();
        }
    }
}
