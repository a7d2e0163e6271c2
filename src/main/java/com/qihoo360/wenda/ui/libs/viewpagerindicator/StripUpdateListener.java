/*
 * Forwards each tips-update callback to the strip's refreshTips, so the strip re-reads its tips.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import com.qihoo360.wenda.common.TipsUpdateListener;

final class StripUpdateListener implements TipsUpdateListener {
    private PagerSlidingTabStrip strip;

    StripUpdateListener(final PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onTipsUpdate() {
        strip.refreshTips();
    }
}
