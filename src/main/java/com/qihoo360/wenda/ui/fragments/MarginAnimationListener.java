/*
 * Makes a finished translate animation of QuestionFragment's category bar permanent. It clears the
 * animation and moves the bar's left margin by fragment.page. firstLoadFlag picks the direction
 * and flips each time, so the calls alternate between adding and subtracting page.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class MarginAnimationListener implements Animation.AnimationListener {

    MarginAnimationListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // For example, with page -50: a margin of 20 becomes -30 on one call and returns to 20 on
        // the next.
        if (fragment.firstLoadFlag) {
            // The fill-after transform is cleared before the margin changes, so the bar is not
            // shifted twice.
            fragment.categoryLayout.clearAnimation();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.categoryLayout.getLayoutParams();
            params.setMargins(params.leftMargin + fragment.page, params.topMargin, params.rightMargin, params.bottomMargin);
            fragment.categoryLayout.setLayoutParams(params);
            fragment.firstLoadFlag = !fragment.firstLoadFlag;
        } else {
            fragment.categoryLayout.clearAnimation();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.categoryLayout.getLayoutParams();
            params.setMargins(params.leftMargin - fragment.page, params.topMargin, params.rightMargin, params.bottomMargin);
            fragment.categoryLayout.setLayoutParams(params);
            fragment.firstLoadFlag = !fragment.firstLoadFlag;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
