/*
 * Tracks vertical finger movement over a view and fades the ask-guide layout in on a downward drag
 * and out on an upward one. touchOffset keeps the last y between events. onTouch returns false in
 * every case, so the view's own touch handling still runs.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {
    private SearchActivity activity;

    SearchTouchListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.touchOffset = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the previous event, not from the down point, because
                // touchOffset is reset after every move: a step from y=100 to 115 (15) fades in,
                // 100 to 95 (-5) does nothing.
                float offset = event.getY() - activity.touchOffset;
                if (offset > 10) {
                    // Each animation starts only from the opposite visibility, so further moves in
                    // the same direction don't restart it.
                    if (activity.askGuideLayout.getVisibility() == View.GONE) {
                        activity.askGuideLayout.clearAnimation();
                        activity.askGuideLayout.startAnimation(activity.fadeInAnimation);
                    }
                } else if (offset < -10) {
                    if (activity.askGuideLayout.getVisibility() == View.VISIBLE) {
                        activity.askGuideLayout.clearAnimation();
                        activity.askGuideLayout.startAnimation(activity.fadeOutAnimation);
                    }
                }
                activity.touchOffset = event.getY();
                break;
            default:
                break;
        }
        return false;
    }
}
