/*
 * Lets a refresh view ask its content whether it has reached either end.
 */
package com.qihoo360.wenda.view;

/**
 * 可下拉刷新的内容控件：告知是否已滚动到顶部或底部
 */
public interface PullRefreshContainer {
    boolean isAtTop();

    boolean isAtBottom();
}
