/*
 * Callbacks for a pull-down refresh and for a pull-up load of more rows.
 */
package com.qihoo360.wenda.view;

/**
 * 下拉刷新 / 上拉加载回调
 */
public interface PullRefreshListener {
    void onRefresh();

    void onPullUpRefresh();
}
