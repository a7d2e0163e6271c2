/*
 * Opens the chat for a tapped answer in QuestionDetailActivity's list. It computes allReadable the
 * same way as the append button in QuestionDetailClickListener and starts ChatActivity for a
 * result under request code 0.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.AnswerInfo;

final class QuestionDetailItemClickListener implements AdapterView.OnItemClickListener {

    private QuestionDetailActivity activity;

    QuestionDetailItemClickListener(final QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Header rows offset the positions: with two headers, position 2 is answer index 0, and
        // taps at positions 0 and 1 are ignored.
        int itemPosition = position - ((ListView) activity.listView.getRefreshableView()).getHeaderViewsCount();
        if (itemPosition >= 0) {
            AnswerInfo answerInfo = activity.answerAdapter.getAnswer(itemPosition);
            // "1" in is_hide sets the flag; a non-numeric value throws NumberFormatException.
            boolean allReadable = Integer.parseInt(activity.detailData.getAsk_info().getAsk_info().getIs_hide()) == 1;
            // The asker always sees the question as not hidden
            if (activity.detailData.getAsk_info().getUser_info().getQid().equals(ApiClient.getQid())) {
                allReadable = false;
            }
            // Unlike the append button, any type other than 0 is sent as 1, so every tap on an
            // answer row opens a chat.
            if (activity.type == 0) {
                Intent intent = ChatActivity.createIntent(activity.askId, answerInfo.getAnswer_info().getAns_id(), allReadable, 0);
                activity.startActivityForResult(intent, 0);
            } else {
                Intent intent = ChatActivity.createIntent(activity.askId, answerInfo.getAnswer_info().getAns_id(), allReadable, 1);
                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
