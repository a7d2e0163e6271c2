/*
 * A ListView that tells a pull-to-refresh parent whether it sits at its top or bottom edge, with a
 * 5-pixel tolerance at either end. It also declines to intercept a touch move that is mostly
 * horizontal. A VelocityTracker is kept across one gesture and released on up or cancel. When the
 * view's height shrinks, onSizeChanged keeps the end of the list in view.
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
 * 可判断是否已滚动到顶部或底部的列表，供下拉刷新使用
 * 见{@link PullRefreshContainer}
 * 
 */
public class New_Refresh_ListView extends ListView implements PullRefreshContainer {

	/**
	 * -1 means nothing is pending; onSizeChanged applies a non-negative value once and then resets
	 * it to -1.
	 */
	private int pendingSelectionPosition = -1;
	private VelocityTracker velocityTracker;

	public New_Refresh_ListView(Context context) {
		super(context);
	}

	public New_Refresh_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public New_Refresh_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final boolean isAtTop() {
		// An empty list (position 0 but no child) counts as at the top. Otherwise the first row
		// may sit up to 5 pixels above the edge: a top of -3 is at the top, -6 is not.
		boolean retVal = true;
		if (getFirstVisiblePosition() == 0) {
			View child = getChildAt(0);
			if (child != null) {
				retVal = child.getTop() >= -5;
			}
		} else {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public final boolean isAtBottom() {
		boolean retVal = false;
		ListAdapter adapter = this.getAdapter();
		// Requires a non-empty adapter with the last position visible; the last child's bottom may
		// then extend up to 5 pixels past the measured height.
		if (adapter != null && adapter.getCount() != 0 && this.getLastVisiblePosition() == this.getCount() - 1) {
			View child = this.getChildAt(this.getChildCount() - 1);
			if (child != null
					&& child.getBottom() <= this.getMeasuredHeight() + 5) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean iRet = super.onInterceptTouchEvent(ev);
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}

		this.velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_MOVE :
				int maxSpeed = ViewConfiguration.get(this.getContext()).getScaledMaximumFlingVelocity();
				int pointerId = ev.getPointerId(0);
				// A unit of 1000 gives pixels per second, capped at the system's maximum fling
				// speed.
				this.velocityTracker.computeCurrentVelocity(1000, maxSpeed);
				float xVelocity = this.velocityTracker.getXVelocity(pointerId);
				float yVelocity = this.velocityTracker.getYVelocity(pointerId);
				// 以水平为主的滑动不拦截
				if (Math.abs(yVelocity / xVelocity) < 0.5) {
					// For example, y 100 and x 300 give a ratio of about 0.33, which is below 0.5,
					// so the move is left to the children.
					iRet = false;
				}
				break;
			case MotionEvent.ACTION_UP :
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				// Up is never intercepted, so the release reaches the touched row.
				iRet = false;
				break;
			case MotionEvent.ACTION_CANCEL :
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
		}

		return iRet;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skipped on the first size pass, when the old width and height are zero.
		if (oldw != 0 && oldh != 0) {
			int bottomPadding = 0;
			int childCount = this.getChildCount();

			if (childCount > 0) {
				View footer = this.getChildAt(childCount - 1);
				if (footer != null) {
					// The last visible child's height becomes the bottom inset, so the target row
					// lands just above that child.
					bottomPadding = footer.getHeight();
				}
			}

			if (pendingSelectionPosition >= 0 && childCount > 0) {
				this.setSelectionFromTop(pendingSelectionPosition, h - bottomPadding);
				pendingSelectionPosition = -1;
			}

			// 高度变小时（如弹出软键盘）保持列表显示在末尾
			if (pendingSelectionPosition == -1 && h < oldh) {
				// Passing getCount() with a top offset of h minus that inset pins the end of the
				// list near the bottom.
				this.setSelectionFromTop(this.getCount(), h - bottomPadding);
			}
		}
	}

}
