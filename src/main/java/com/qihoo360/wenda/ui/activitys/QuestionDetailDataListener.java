/*
 * Refreshes QuestionDetailActivity's answer list whenever a message arrives, whatever its type,
 * and returns false from onMessage.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgType;

final class QuestionDetailDataListener implements MsgListener {

    private QuestionDetailActivity activity;

    QuestionDetailDataListener(final QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMessage(final MsgType msg) {
        activity.answerAdapter.notifyDataSetChanged();
        return false;
    }
}
