/*
 * Opens an answer's chat when a row of the emotion detail answer list is tapped, reading the list,
 * adapter, askId, isMine and askerName from the EmotionDetailActivity it was built with. When
 * isMine is set, any answer opens, labelled with the answerer's user name; otherwise only an
 * answer whose author qid equals ApiClient's current qid opens, labelled with askerName.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.AnswerInfo;

final class EmotionDetailItemClickListener implements AdapterView.OnItemClickListener {

    private EmotionDetailActivity activity;

    EmotionDetailItemClickListener(final EmotionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // List positions count the pull-to-refresh list's header views, so subtracting them gives
        // the adapter index: with one header, a tap at position 3 maps to answer 2, and a tap on
        // the header gives -1 and is ignored.
        int itemPosition = position - ((ListView) activity.answerListView.getRefreshableView()).getHeaderViewsCount();
        if (itemPosition >= 0) {
            AnswerInfo answerInfo = activity.answerAdapter.getAnswer(itemPosition);
            if (activity.isMine) {
                // The chat is started for a result under request code 0, so its outcome returns to
                // the activity.
                activity.startActivityForResult(EmotionChatActivity.newIntent(activity.askId, answerInfo.getAnswer_info().getAns_id(), answerInfo.getUser_info().getUserName(), true), 0);
            } else {
                if (itemPosition < 0) {
                    return;
                }
                // Other users may only open the chat of their own answer
                if (answerInfo.getUser_info().getQid().equals(ApiClient.getQid())) {
                    activity.startActivityForResult(EmotionChatActivity.newIntent(activity.askId, answerInfo.getAnswer_info().getAns_id(), activity.askerName, false), 0);
                }
            }
        }
    }
}
