package com.qihoo360.wenda.ui.libs.pulltorefresh;

import com.qihoo360.wenda.view.PullRefreshListener;

/**
 * 下拉刷新 / 上拉加载回调。Callers implement one pair of names: onRefresh/onLoadMore,
 * a()/b() (the short form, see {@link s}) or onPullDownRefresh/onLoadMore; the defaults hand each
 * name on to the others, so the list only calls onRefresh and onPullUpRefresh.
 */
public interface OnRefreshListener<V> extends PullRefreshListener {
    default void onRefresh() {
        a();
    }

    default void onPullUpRefresh() {
        onLoadMore();
    }

    default void onLoadMore() {
        b();
    }

    /** 下拉 */
    default void a() {
        onPullDownRefresh();
    }

    /** 上拉 */
    default void b() {
    }

    default void onPullDownRefresh() {
    }
}
