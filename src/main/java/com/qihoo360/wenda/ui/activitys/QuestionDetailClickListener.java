/*
 * Handles clicks on QuestionDetailActivity by view id: it retries a failed load, opens the
 * question picture in PreviewActivity, submits an answer, opens the chat for the user's own
 * answer, and marks all answers read. The append branch reads the activity's detailData, askId,
 * myAnswerId and type, so the question detail must be loaded before that button is used.
 */
package com.qihoo360.wenda.ui.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.utils.GlobalContext;

final class QuestionDetailClickListener implements View.OnClickListener {

    private QuestionDetailActivity activity;

    QuestionDetailClickListener(final QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_loading: {
                // Acts only after a failed load. The failure layout is hidden and the loading
                // image shown before requestAnswers is called with mode 0, so the user sees
                // progress during the retry.
                if (activity.loadFailed) {
                    activity.failLayout.setVisibility(View.GONE);
                    QuestionDetailActivity.clearLoadFailed(activity, false);
                    activity.loadingImage.setVisibility(View.VISIBLE);
                    QuestionDetailActivity.requestAnswers(activity, 0);
                }
                break;
            }
            case R.id.img_pic: {
                // A null imageUrl leaves the tap without effect.
                if (activity.imageUrl != null) {
                    activity.startActivity(PreviewActivity.createIntent(activity.imageUrl));
                }
                break;
            }
            case R.id.txt_send: {
                QuestionDetailActivity.submitAnswer(activity);
                break;
            }
            case R.id.btn_append: {
                // Without a qid the user is asked to select or add an account instead of opening
                // the chat.
                if (TextUtils.isEmpty(ApiClient.getQid())) {
                    activity.selectOrAddAccount();
                } else {
                    // is_hide is a string parsed as an int: "1" makes allReadable true, any other
                    // number makes it false, and a non-numeric value throws NumberFormatException.
                    // For example, "1" gives true for another user but becomes false when the
                    // asker's qid equals the current qid.
                    boolean allReadable = Integer.parseInt(activity.detailData.getAsk_info().getAsk_info().getIs_hide()) == 1;
                    // The asker always sees the question as not hidden
                    if (activity.detailData.getAsk_info().getUser_info().getQid().equals(ApiClient.getQid())) {
                        allReadable = false;
                    }
                    // Types 0 and 1 pass their own value on to ChatActivity; any other type opens
                    // nothing.
                    if (activity.type == 0) {
                        activity.startActivity(ChatActivity.createIntent(activity.askId, activity.myAnswerId, allReadable, 0));
                    } else if (activity.type == 1) {
                        activity.startActivity(ChatActivity.createIntent(activity.askId, activity.myAnswerId, allReadable, 1));
                    }
                }
                break;
            }
            case R.id.btn_allRead: {
                // Marks the answers read through the message manager taken from the global config,
                // then confirms with a short toast.
                GlobalContext.getConfig().getMsgManagerProvider().getMsgManager().markAnswerRead(activity.askId, null);
                Toast.makeText(activity.getApplicationContext(), R.string.all_answer_read, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
