/*
 * The four refresh directions; PullToRefreshListView.setMode turns each into its header and footer
 * flags.
 */
package com.qihoo360.wenda.ui.libs.pulltorefresh;

/**
 * 允许的刷新方向：下拉刷新(START)、上拉加载(END)、两者或都不允许
 */
public enum Mode {
    BOTH, PULL_FROM_START, PULL_FROM_END, DISABLED
}
