/*
 * Page-change listener whose three callbacks are all empty. The constructor ignores its activity,
 * so page scrolling and selection have no effect here.
 */
package com.qihoo360.wenda.ui.activitys;

import android.support.v4.view.ViewPager.OnPageChangeListener;

final class EmotionPageChangeListener implements OnPageChangeListener {

	EmotionPageChangeListener(EmotionActivity activity) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
