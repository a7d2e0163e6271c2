/*
 * Forwards ViewPager paging events to a PagerSlidingTabStrip. It writes the strip's position
 * fields, scrolls and repaints its tabs, then passes each event on to the strip's delegate
 * listener when one is set. It reads and writes the strip's package-level fields directly, so it
 * shares state with the strip instead of holding its own.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip strip;

    private PageChangeListener(final PagerSlidingTabStrip slidingTabStrip) {
        this.strip = slidingTabStrip;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    PageChangeListener(final PagerSlidingTabStrip slidingTabStrip, final byte unused) {
        this(slidingTabStrip);
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        strip.currentPosition = position;
        strip.currentPositionOffset = positionOffset;
        // The pixel offset is the fraction times the width of the tab at position, e.g. 0.5 across
        // a 200px tab gives 100. This needs tabsContainer to have a child at position.
        strip.scrollToChild(position, (int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));
        strip.invalidate();
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When scrolling stops, the strip snaps to the pager's current item with zero offset,
            // so no partial offset is left behind.
            strip.scrollToChild(strip.pager.getCurrentItem(), 0);
        }
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(final int position) {
        strip.selectedPosition = position;
        strip.updateSelectedTab();
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageSelected(position);
        }
    }
}
