/*
 * Opens a question from the user's own-question list. Rows with a status of 3 or less only show a
 * toast saying the question was deleted or not approved. Other rows open the emotion or the
 * general detail screen, chosen by category.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.ui.activitys.EmotionDetailActivity;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;

final class MyAskItemClickListener implements AdapterView.OnItemClickListener {

    private MyAskListFragment fragment;

    MyAskItemClickListener(MyAskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // list view header
        Question question = fragment.adapter.getQuestion(position - 1);
        // Status is compared numerically: a status of 3 shows the toast, while 4 opens a detail
        // screen.
        if (Integer.valueOf(question.getStatus()) <= 3) {
            Toast.makeText(fragment.getActivity(), "提问已被删除或未通过审核", Toast.LENGTH_SHORT).show();
        } else {
            String askId = question.getAsk_id();
            // The emotion categories (cid1 13, 133, 134, 135, 137) open the emotion detail
            // screen; every other category opens the general detail screen.
            int cid = question.getCid1();
            if (cid == 13 || cid == 133 || cid == 134 || cid == 135 || cid == 137) {
                // The value built for this ask id is what startActivity launches.
                fragment.startActivity(EmotionDetailActivity.hasComponent(askId));
            } else {
                fragment.startActivity(QuestionDetailActivity.hasComponent(askId));
            }
        }
    }
}
