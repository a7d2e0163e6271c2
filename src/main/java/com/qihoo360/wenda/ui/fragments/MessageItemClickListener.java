/*
 * Item-click handler for the message list that routes each session to a screen by category and by
 * who asked. A tap on the row just past the last session opens a welcome chat. Emotion sessions
 * open emotion detail or emotion chat, and other sessions open question detail or chat, each with
 * the session's ask id and answer id.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.AskSession;
import com.qihoo360.wenda.ui.activitys.ChatActivity;
import com.qihoo360.wenda.ui.activitys.EmotionChatActivity;
import com.qihoo360.wenda.ui.activitys.EmotionDetailActivity;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;

final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    private MessageFragment fragment;

    MessageItemClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With 4 sessions, positions 0 to 3 are sessions and position 4 is the extra row, which
        // opens the welcome chat with argument 2.
        if (position == fragment.messageAdapter.getCount()) {
            fragment.startActivity(ChatActivity.createWelcomeIntent(2));
        } else {
            final AskSession session = fragment.messageAdapter.getMessageAt(position);
            if (session.isEmotionCate()) {
                // If the asker id exactly matches the fragment's userToken, the detail view opens
                // with flag true.
                if (session.getAskerUserId().equals(fragment.userToken)) {
                    fragment.startActivity(EmotionDetailActivity.newIntent(session.getAskId(),
                            session.getSummary().getAnswerId(), true));
                } else {
                    // isAsk tells the emotion chat screen whether the asker is the signed-in qid,
                    // compared ignoring letter case. The asker's name is passed along with it.
                    boolean isAsk = session.getAskerUserId().equalsIgnoreCase(ApiClient.getQid());
                    fragment.startActivity(EmotionChatActivity.newIntent(session.getAskId(),
                            session.getSummary().getAnswerId(), session.getAskerUsername(), isAsk));
                }
            } else {
                // This is the same asker test as for emotion sessions. A match opens question
                // detail with 1 and true, and anything else opens chat with false and 1.
                if (session.getAskerUserId().equals(fragment.userToken)) {
                    fragment.startActivity(QuestionDetailActivity.newAnswerIntent(session.getAskId(),
                            session.getSummary().getAnswerId(), 1, true));
                } else {
                    fragment.startActivity(ChatActivity.createIntent(session.getAskId(), session.getSummary()
                            .getAnswerId(), false, 1));
                }
            }
        }
    }
}
