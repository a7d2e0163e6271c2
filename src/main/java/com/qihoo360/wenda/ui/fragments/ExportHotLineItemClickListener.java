/*
 * Item-click handler for the hot-line answer list: it maps the tapped row to an adapter item,
 * reads that item's ask id and opens the emotion detail page for it.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.ui.activitys.EmotionDetailActivity;

import java.util.List;

final class ExportHotLineItemClickListener implements AdapterView.OnItemClickListener {
    private ExportHotLineFragment fragment;

    ExportHotLineItemClickListener(ExportHotLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final List<QuestionAndAnswerInfo> items = fragment.adapter.getItems();
        // The list puts one row ahead of the adapter items, so a tap at position 3 reads item 2.
        final int pos = position - 1;
        final String ask_id = items.get(pos).getAsk_info().getAsk_info().getAsk_id();
        final String user_name = items.get(pos).getAsk_info().getUser_info().getUserName();
        // The detail page is built from the ask id alone.
        fragment.startActivity(EmotionDetailActivity.hasComponent(ask_id));
    }
}
