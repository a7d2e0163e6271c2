/*
 * Slides QuestionFragment's category bar sideways as its list scrolls. Once the first visible item
 * is past index 1, it starts a 100 ms translate animation by fragment.page pixels. It runs a
 * second animation when the list is back at the top. fragment.firstLoad records which state the
 * bar is in, so each animation starts only once per crossing rather than on every scroll event.
 * The fragment's popupAnimationListener receives each animation's end.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

final class HeaderScrollListener implements AbsListView.OnScrollListener {

    HeaderScrollListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 1) {
            // firstLoad true means the bar has not yet been moved for this scroll-down; flipping
            // it prevents restarting the animation on later scroll events.
            if (fragment.firstLoad) {
                fragment.categoryLayout.clearAnimation();
                fragment.firstLoad = !fragment.firstLoad;
                // page is worked out once, from the current left positions. For example,
                // categoryNameView left 40 and categoryLayout left 10 give page = -40 - 10 = -50.
                if (fragment.page == 0) {
                    fragment.page = -fragment.categoryNameView.getLeft() - fragment.categoryLayout.getLeft();
                }
                // The X offset runs from (left - leftMargin) to (left - leftMargin + page). With
                // left 10, leftMargin 0 and page -50, that is from 10 to -40. Y stays fixed.
                TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, fragment.categoryLayout.getLeft() - fragment.leftMargin, Animation.ABSOLUTE, fragment.categoryLayout.getLeft() - fragment.leftMargin + fragment.page, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                animation.setFillAfter(true);
                animation.setAnimationListener(fragment.popupAnimationListener);
                animation.setDuration(100);
                animation.setInterpolator(new LinearInterpolator());
                fragment.categoryLayout.startAnimation(animation);
            }
        } else {
            // Back at the top with the bar in its moved state: firstLoad is flipped back, so the
            // next scroll-down can animate again.
            if (!fragment.firstLoad) {
                fragment.categoryLayout.clearAnimation();
                fragment.firstLoad = !fragment.firstLoad;
                // The X offset runs from (left - leftMargin - page) to (left - leftMargin -
                // 2*page). With left 10, leftMargin 0 and page -50, that is from 60 to 110.
                TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, fragment.categoryLayout.getLeft() - fragment.leftMargin - fragment.page, Animation.ABSOLUTE, fragment.categoryLayout.getLeft() - fragment.leftMargin - fragment.page - fragment.page, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                animation.setFillAfter(true);
                animation.setAnimationListener(fragment.popupAnimationListener);
                animation.setDuration(100);
                animation.setInterpolator(new LinearInterpolator());
                fragment.categoryLayout.startAnimation(animation);
            }
        }
    }
}
