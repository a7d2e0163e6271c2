/*
 * Opens the detail screen for a tapped row of the hot emotion question list, looking the row up in
 * the fragment's adapter and starting the intent built from its ask id.
 */
package com.qihoo360.wenda.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.ui.activitys.EmotionDetailActivity;

final class EmotionHotQuestionItemClickListener implements AdapterView.OnItemClickListener {
    private EmotionHotQuestionFragment fragment;

    EmotionHotQuestionItemClickListener(EmotionHotQuestionFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position runs one ahead of the adapter index, so position 1 reads adapter item
        // 0.
        QuestionInfo info = (QuestionInfo) (fragment.adapter.getItemAt(position-1));
        Intent intent = EmotionDetailActivity.hasComponent(info.getAsk_info().getAsk_id());
        fragment.startActivity(intent);
    }
}
