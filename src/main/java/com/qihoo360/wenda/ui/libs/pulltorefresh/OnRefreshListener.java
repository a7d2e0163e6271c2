/*
 * Implementers get pull-up forwarded to onLoadMore, which does nothing unless overridden.
 */
package com.qihoo360.wenda.ui.libs.pulltorefresh;

import com.qihoo360.wenda.view.PullRefreshListener;

/**
 * 下拉刷新 / 上拉加载回调。Callers implement onRefresh and onLoadMore; the list calls onRefresh and
 * onPullUpRefresh, which hands on to onLoadMore.
 */
public interface OnRefreshListener<V> extends PullRefreshListener {
    /**
     * Overriding this directly bypasses onLoadMore.
     */
    default void onPullUpRefresh() {
        onLoadMore();
    }

    /** 上拉 */
    default void onLoadMore() {
    }
}
