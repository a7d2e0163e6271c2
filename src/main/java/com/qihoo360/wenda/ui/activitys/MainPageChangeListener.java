/*
 * Tells MainActivity's pager adapter which page is selected and calls BasicFragment.reset on every
 * page change; the scroll progress and scroll state callbacks do nothing.
 */
package com.qihoo360.wenda.ui.activitys;

import android.support.v4.view.ViewPager;

import com.qihoo360.wenda.ui.fragments.BasicFragment;

final class MainPageChangeListener implements ViewPager.OnPageChangeListener {

    private MainActivity activity;

    MainPageChangeListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(final int arg0) {
        // arg0 is the index of the newly selected page, as ViewPager reports it.
        activity.pagerAdapter.setSelectedPage(arg0);
        BasicFragment.reset();
    }

    @Override
    public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public final void onPageScrollStateChanged(final int arg0) {
    }
}
