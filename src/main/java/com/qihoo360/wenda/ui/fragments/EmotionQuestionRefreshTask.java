/*
 * Puts the emotion question list into its refreshing state when the fragment's activity has a
 * network connection. With none, a run has no effect.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo.speechrecognition.WendaHelper;

final class EmotionQuestionRefreshTask implements Runnable {

    private EmotionQuestionFragment fragment;

    EmotionQuestionRefreshTask(EmotionQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (WendaHelper.isNetworkConnected(fragment.getActivity())) {
            fragment.listView.setRefreshing();
        }
    }
}
