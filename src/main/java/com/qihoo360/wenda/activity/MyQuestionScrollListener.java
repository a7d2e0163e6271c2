/*
 * Keeps the footer in step with whether the rows fill the screen, and loads more when scrolling
 * stops with the footer's bottom edge in view.
 */
package com.qihoo360.wenda.activity;

import android.view.View;
import android.widget.AbsListView;

import com.qihoo360.wenda.util.CommonUtils;

/**
 * Listener of scroll event of {@link MyQuestionActivity}
 * 
 */
class MyQuestionScrollListener implements AbsListView.OnScrollListener {

	final MyQuestionActivity activity;

	MyQuestionScrollListener(MyQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so equal counts mean every row plus the footer fits;
		// the footer is then hidden and isFullScreen is cleared.
		if (visibleItemCount == totalItemCount) {
			activity.isFullScreen = false;
			activity.footer.setVisibility(View.GONE);
			activity.more_bar.setVisibility(View.GONE);
			activity.loading_state_bar.setVisibility(View.GONE);
		} else if (visibleItemCount > 0 && visibleItemCount < totalItemCount) {
			activity.isFullScreen = true;
			activity.footer.setVisibility(View.VISIBLE);
			activity.more_bar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int istlv = view.getLastVisiblePosition();
		int shldcount = view.getCount() - 1;

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Acts only when scrolling stops with the last position, the footer, visible.
			if (istlv == shldcount) {
				View bottomChildView = view.getChildAt(view.getChildCount() - 1);

				if (bottomChildView != null) {
					// 最低端的y坐标
					int y = bottomChildView.getBottom();
					// 条目bottom的坐标
					int childBottom = y;
					// 父容器底部的坐标
					int parentTop = view.getMeasuredHeight();

					// The bottom child's lower edge must lie within the list height plus
					// CommonUtils.dp2px(5.0F); if that returns 10, a list 800 px tall accepts
					// edges up to 810.
					if (childBottom <= parentTop
							+ (int) CommonUtils
									.dp2px(5.0F,
											activity)) {
						activity.getMore();
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
