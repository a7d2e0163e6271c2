/*
 * Retries loading a question's answers when the loading area is tapped after a failed load; taps
 * on any other view are ignored.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class SearchQuestionClickListener implements View.OnClickListener {
    private SearchQuestionDetailActivity activity;

    SearchQuestionClickListener(SearchQuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_loading:
                // Clearing loadFailed before the request means further taps during the retry do
                // nothing.
                if (activity.loadFailed) {
                    activity.failLayout.setVisibility(View.GONE);
                    activity.loadFailed = false;
                    activity.loadingImage.setVisibility(View.VISIBLE);
                    SearchQuestionDetailActivity.requestAnswers(activity, 0);
                }
                break;
        }
    }
}
