/*
 * Starts loading more once a scroll comes to rest with the list's content at its bottom. The check
 * runs only when scrolling stops, so passing the end during a fling triggers it once, after the
 * list settles.
 */
package com.qihoo360.wenda.view;

import android.widget.AbsListView;

/**
 * 列表停止滚动且已到底部时自动开始上拉加载
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
    private OutoFrefreshListView view;

    ListScrollListener(OutoFrefreshListView view) {
        this.view = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView list, int state) {
        if (state == SCROLL_STATE_IDLE && view.getContentView().isAtBottom()) {
            view.startPullUpRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView list, int first, int visible, int total) {
    }
}
