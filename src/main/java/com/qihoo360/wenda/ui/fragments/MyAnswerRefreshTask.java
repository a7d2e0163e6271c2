/*
 * Runnable that puts the my-answers list into its pull-to-refresh refreshing state when it runs.
 */
package com.qihoo360.wenda.ui.fragments;

final class MyAnswerRefreshTask implements Runnable {
    private MyAnswerListFragment fragment;

    MyAnswerRefreshTask(MyAnswerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.listView.setRefreshing();
    }
}
