/*
 * Item-click handler for the home question list. It turns the list position into an adapter index
 * by subtracting the header count of the inner ListView. It then opens the question detail page
 * with that question's ask id and asker name.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {
    private HomeFragment fragment;

    HomeItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListView realListView = fragment.listView.getRefreshableView();
        // The header count comes from the refreshable inner ListView, because positions reported
        // by it include its header rows.
        final int headerViewsCount = realListView.getHeaderViewsCount();
        // Header and footer rows, outside the adapter's range, are ignored.
        if (position - headerViewsCount < 0 || position - headerViewsCount >= fragment.adapter.getCount()) {
            return;
        }
        // With one header, position 1 reads question 0 and position 5 reads question 4.
        QuestionInfo question = fragment.adapter.getQuestionInfo(position - headerViewsCount);
        final String user_name = question.getUser_info().getUserName();
        final String ask_id = question.getAsk_info().getAsk_id();
        fragment.startActivity(QuestionDetailActivity.newUserIntent(ask_id, user_name));
    }
}
