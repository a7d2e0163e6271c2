/*
 * Switches the strip's pager to a fixed tab position when the clicked view fires. The position is
 * set at construction and never changes.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    private PagerSlidingTabStrip strip;
    private int position;

    TabClickListener(final PagerSlidingTabStrip slidingTabStrip, final int pos) {
        strip = slidingTabStrip;
        position = pos;
    }

    @Override
    public final void onClick(final View v) {
        strip.pager.setCurrentItem(position);
    }
}
