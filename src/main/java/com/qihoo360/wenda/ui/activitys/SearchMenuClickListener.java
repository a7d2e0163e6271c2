package com.qihoo360.wenda.ui.activitys;

import android.view.View;

/**
 * Any click on the view it is attached to opens the search screen's delete-history confirmation
 * popup.
 */
final class SearchMenuClickListener implements View.OnClickListener {
    private SearchActivity activity;

    SearchMenuClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.deleteHistoryPopup.show();
    }
}
