package com.qihoo360.wenda.ui.fragments;

import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

/**
 * Home list pull listener. onRefresh() reloads from the start, and onLoadMore() pages on from the
 * last question.
 */
final class HomePullListener implements OnRefreshListener {
    private HomeFragment fragment;

    HomePullListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // An empty offset makes requestQuestions fetch from the first page.
        fragment.offset = "";
        HomeFragment.requestQuestions(fragment, 0);
    }

    @Override
    public final void onLoadMore() {
        if (fragment.adapter.getLastQuestionInfo() != null) {
            // The last question's ask id is the cursor for the next page.
            fragment.offset = fragment.adapter.getLastQuestionInfo().getAsk_info().getAsk_id();
            HomeFragment.requestQuestions(fragment, 1);
        } else {
            fragment.listView.onRefreshComplete();
        }
    }
}
