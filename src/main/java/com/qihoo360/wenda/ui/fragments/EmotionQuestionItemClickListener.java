/*
 * Opens the emotion detail screen for a tapped question row, reading the row from the fragment
 * adapter's item list and starting the intent built from its ask id.
 */
package com.qihoo360.wenda.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.ui.activitys.EmotionDetailActivity;

final class EmotionQuestionItemClickListener implements AdapterView.OnItemClickListener {
    private EmotionQuestionFragment fragment;

    EmotionQuestionItemClickListener(EmotionQuestionFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position is one ahead of the item index, so position 1 reads item 0.
        Object obj = fragment.adapter.getItems().get(position - 1);
        // Rows whose item is not a QuestionInfo are ignored on tap.
        if (obj instanceof QuestionInfo) {
            QuestionInfo info = (QuestionInfo) (obj);
            Intent intent = EmotionDetailActivity.hasComponent(info.getAsk_info().getAsk_id());
            fragment.startActivity(intent);
        }
    }
}
