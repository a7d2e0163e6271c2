/*
 * Opens QuestionDetailActivity for a tapped question, passing its ask id and the asker's user
 * name.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;

final class QuestionItemClickListener implements AdapterView.OnItemClickListener {

    QuestionItemClickListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows, so they are subtracted to get the adapter index. For
        // example, with 2 headers, position 3 gives item 1. Taps on headers give a negative index
        // and are ignored.
        int headerCount = fragment.listView.getRefreshableView().getHeaderViewsCount();
        if (position - headerCount >= 0) {
            QuestionInfo info = fragment.adapter.getQuestionInfo(position - headerCount);
            String askerId = info.getUser_info().getUserName();
            String qid = info.getAsk_info().getAsk_id();
            fragment.startActivity(QuestionDetailActivity.newUserIntent(qid, askerId));
        }
    }
}
