/*
 * A ListView that tells the pull-to-refresh layout whether it is scrolled to its top or bottom,
 * allowing 5 px of slack either way. Its own interception backs off when a drag is mostly
 * horizontal, judged by a VelocityTracker fed every intercepted event, and it never takes an UP.
 * On a size change it can jump to a pending row or, when the height shrinks, to the end of the
 * list.
 */
package com.qihoo360.wenda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可以带下拉刷新的ListView
 */
public class Pull_Refresh_ListView extends ListView implements PullRefreshContainer {
    /**
     * Created on the first intercepted event and recycled on UP or CANCEL; velocities are read for
     * the first pointer only.
     */
    private VelocityTracker velocityTracker;
    /**
     * Row to jump to on the next size change, or -1 for none; it is cleared once applied.
     */
    private int pendingSelection = -1;


    public Pull_Refresh_ListView(Context context) {
        super(context);
    }

    public Pull_Refresh_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Pull_Refresh_ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean isAtTop() {
        boolean isAtTop = false;
        if (getFirstVisiblePosition() == 0) {
            View firstView = getChildAt(0);
            // An empty list, which has no first child, counts as at the top; so does a first row
            // scrolled up by at most 5 px.
            if (firstView == null || firstView.getTop() >= -5) {
                isAtTop = true;
            }
        }
        return isAtTop;
    }

    @Override
    public final boolean isAtBottom() {
        boolean isAtBottom = false;
        ListAdapter adapter = getAdapter();
        // A missing or empty adapter never counts as at the bottom, so a pull-up is not taken.
        if (adapter != null && adapter.getCount() != 0) {
            if (getLastVisiblePosition() == getCount() - 1) {
                final View lastView = getChildAt(getChildCount() - 1);
                if (lastView != null && lastView.getBottom() <= getMeasuredHeight() + 5) {
                    isAtBottom = true;
                }
            }
        }
        return isAtBottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = super.onInterceptTouchEvent(ev);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // 横向滑动为主时不拦截
                final int maximumVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
                final int pointerId = ev.getPointerId(0);
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                final float velocityX = velocityTracker.getXVelocity(pointerId);
                final float velocityY = velocityTracker.getYVelocity(pointerId);
                // Velocities are in px per second. Example: vx 1000 and vy 400 give 0.4, a
                // horizontal swipe, so the list does not intercept. With vx 0 the float division
                // gives infinity or NaN, and neither is below 0.5.
                final float ratio = Math.abs(velocityY / velocityX);
                if (ratio < 0.5) {
                    // 左右滑动
                    isIntercepted = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // UP is never intercepted, so the end of a tap reaches the rows.
                isIntercepted = false;
                break;
        }
        return isIntercepted;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first sizing has an old size of 0 and is skipped.
        if (oldw == 0 || oldh == 0) {
            return;
        }

        int lastChildHeight = 0;
        final int childCount = getChildCount();
        if (childCount > 0) {
            View lastChild = getChildAt(childCount - 1);
            if (lastChild != null) {
                lastChildHeight = lastChild.getHeight();
            }
        }
        if (pendingSelection >= 0 && childCount > 0) {
            // Places the pending row with its top at h minus the last child's height; for example,
            // 800 - 100 puts it at 700, near the bottom edge.
            setSelectionFromTop(pendingSelection, h - lastChildHeight);
            pendingSelection = -1;
        }

        // This also runs right after a pending row was applied in the same call, because that
        // clears it to -1, so on a shrink the list still ends at its end.
        if (pendingSelection == -1 && h < oldh) {
            // 高度变小时滚动到列表末尾
            setSelectionFromTop(getCount(), h - lastChildHeight);
        }
    }
}
