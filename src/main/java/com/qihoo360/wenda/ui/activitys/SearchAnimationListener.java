/*
 * Shows askGuideLayout when the activity's fade-in starts and hides it when its fade-out ends, so
 * the layout stays visible for the whole of either animation.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;
import android.view.animation.Animation;

/**
 * 搜索界面动画监听
 */
final class SearchAnimationListener implements Animation.AnimationListener {
    
    private SearchActivity activity;
    
    SearchAnimationListener(SearchActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
        // Compared by identity with the activity's own animation fields; any other animation is
        // ignored.
        if (animation == activity.fadeInAnimation) {
            activity.askGuideLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        if (animation == activity.fadeOutAnimation) {
            activity.askGuideLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
        
    }
    
}
