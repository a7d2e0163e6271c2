/*
 * Puts the hot emotion list into its refreshing state, but only while the fragment's activity
 * reports a network connection. Offline, a run does nothing.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo.speechrecognition.WendaHelper;

final class EmotionHotQuestionRetryRunnable implements Runnable {

    private EmotionHotQuestionFragment fragment;

    EmotionHotQuestionRetryRunnable(EmotionHotQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (WendaHelper.isNetworkConnected(fragment.getActivity())) {
            fragment.listView.setRefreshing();
        }
    }
}
