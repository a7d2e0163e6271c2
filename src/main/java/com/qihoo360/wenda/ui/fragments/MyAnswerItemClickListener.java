/*
 * Item-click handler for the user's own answer list. It reads the tapped answer's question, shows
 * a toast if that question's status is -1, and otherwise opens a detail page chosen by the
 * question's cid1 category code.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.ui.activitys.EmotionDetailActivity;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;

final class MyAnswerItemClickListener implements AdapterView.OnItemClickListener {
    private MyAnswerListFragment fragment;

    MyAnswerItemClickListener(MyAnswerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list puts one row ahead of the adapter items, so position 1 reads item 0.
        final QuestionAndAnswerInfo data = fragment.adapter.getItemAt(position - 1);
        // status4me is parsed as an integer, so a non-numeric value throws NumberFormatException
        // here.
        final int status = Integer.valueOf(data.getAsk_info().getAsk_info().getStatus4me());
        // Status -1 makes a toast saying the question was deleted, and no screen opens.
        if (status == -1) {
            Toast.makeText(fragment.getActivity(), "提问已被删除", Toast.LENGTH_SHORT).show();
        } else {
            final String ask_id = data.getAsk_info().getAsk_info().getAsk_id();
            final int cid1 = data.getAsk_info().getAsk_info().getCid1();
            // emotion categories open the emotion detail page
            switch (cid1) {
            case 13:
            case 133:
            case 134:
            case 135:
            case 137:
                fragment.startActivity(EmotionDetailActivity.hasComponent(ask_id));
                break;
            // Every cid1 not listed above opens the generic question detail page.
            default:
                fragment.startActivity(QuestionDetailActivity.hasComponent(ask_id));
                break;
            }
        }
    }
}
