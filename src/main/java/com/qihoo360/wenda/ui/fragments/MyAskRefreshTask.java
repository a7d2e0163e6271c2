/*
 * Runnable that puts the my-asks list into its refreshing state when it runs.
 */
package com.qihoo360.wenda.ui.fragments;

final class MyAskRefreshTask implements Runnable {
    private MyAskListFragment fragment;

    MyAskRefreshTask(MyAskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.listView.setRefreshing();
    }
}
