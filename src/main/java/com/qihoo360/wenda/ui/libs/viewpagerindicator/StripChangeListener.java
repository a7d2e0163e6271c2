/*
 * Refreshes the tab strip's tips whenever the login state changes, by calling refreshTips on the
 * strip it was given.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import com.qihoo360.wenda.common.LoginStateListener;

final class StripChangeListener implements LoginStateListener {
    private PagerSlidingTabStrip strip;

    StripChangeListener(final PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onLoginStateChanged() {
        strip.refreshTips();
    }
}
