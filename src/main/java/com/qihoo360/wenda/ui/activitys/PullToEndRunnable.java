/*
 * When run, switches SearchActivity's result list to pull-from-end mode, using the activity passed
 * to the constructor.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;

final class PullToEndRunnable implements Runnable {

    private SearchActivity activity;

    PullToEndRunnable(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Passes PULL_FROM_END to resultListView.a each time this runs.
        activity.resultListView.setMode(Mode.PULL_FROM_END);
    }

}
