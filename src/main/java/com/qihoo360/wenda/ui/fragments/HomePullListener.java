package com.qihoo360.wenda.ui.fragments;

import com.qihoo360.wenda.ui.libs.pulltorefresh.s;

/**
 * Home list pull listener. a() reloads from the start, and b() pages on from the last question.
 */
final class HomePullListener implements s {
    private HomeFragment fragment;

    HomePullListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a() {
        // An empty offset makes loadQuestions fetch from the first page.
        fragment.offset = "";
        fragment.loadQuestions(0);
    }

    @Override
    public final void b() {
        if (fragment.adapter.getLastQuestion() != null) {
            // The last question's ask id is the cursor for the next page.
            fragment.offset = fragment.adapter.getLastQuestion().getAsk_info().getAsk_id();
            fragment.loadQuestions(1);
        } else {
            fragment.listView.o();
        }
    }
}
