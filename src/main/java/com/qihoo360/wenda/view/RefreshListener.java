/*
 * Extends the refresh callbacks with a single yes-or-no query used by the auto-refresh list view.
 */
package com.qihoo360.wenda.view;

/**
 * OutoFrefreshListView的回调；上拉加载前先问是否还有更多数据
 */
public interface RefreshListener extends PullRefreshListener {
    boolean OnCheckEnoughData();
}
