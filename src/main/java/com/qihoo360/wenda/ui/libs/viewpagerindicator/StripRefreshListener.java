/*
 * Refreshes the tab strip's tips on login, by forwarding onLogin to the strip's refreshTips.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import com.qihoo360.wenda.common.LoginListener;

final class StripRefreshListener implements LoginListener {
    private PagerSlidingTabStrip strip;

    StripRefreshListener(final PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onLogin() {
        strip.refreshTips();
    }
}
