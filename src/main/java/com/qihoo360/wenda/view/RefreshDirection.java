/*
 * Which way the latest refresh went: pull-down or pull-up.
 */
package com.qihoo360.wenda.view;

/**
 * 最近一次刷新的方向：下拉(UP_TO_DOWN)或上拉(DOWN_TO_UP)
 */
public enum RefreshDirection {
    UP_TO_DOWN, DOWN_TO_UP
}
