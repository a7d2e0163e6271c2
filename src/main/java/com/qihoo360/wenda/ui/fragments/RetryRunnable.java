/*
 * Puts the question list into its refreshing state when a network connection is available;
 * offline, running it does nothing.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo.speechrecognition.WendaHelper;

final class RetryRunnable implements Runnable {

    RetryRunnable(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;

    @Override
    public final void run() {
        if (WendaHelper.isNetworkConnected(fragment.getActivity())) {
            fragment.listView.setRefreshing();
        }
    }
}
