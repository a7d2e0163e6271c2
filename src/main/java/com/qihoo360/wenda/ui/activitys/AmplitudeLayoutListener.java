/*
 * After the amplitude image's first layout, removes itself so it runs only once, stores the
 * image's measured height in the activity's status field and resizes the image to 30% of that
 * height (200 px becomes 60).
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.ViewTreeObserver;

final class AmplitudeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private SpeechRecognitionActivity activity;

    AmplitudeLayoutListener(SpeechRecognitionActivity activity) {
        this.activity = activity;
    }

    @Override public final void onGlobalLayout() {
        // 去掉监听器
        activity.amplitudeImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.status = activity.amplitudeImage.getHeight();
        activity.setViewHeight(activity.amplitudeImage, (int) (activity.status * 0.3F));
    }
}
