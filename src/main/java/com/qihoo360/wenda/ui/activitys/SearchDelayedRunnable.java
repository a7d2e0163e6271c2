/*
 * Puts the search result list into its refreshing state when run, so that step can be scheduled
 * for later.
 */
package com.qihoo360.wenda.ui.activitys;

final class SearchDelayedRunnable implements Runnable {
    private SearchActivity activity;

    SearchDelayedRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.resultListView.setRefreshing();
    }
}
