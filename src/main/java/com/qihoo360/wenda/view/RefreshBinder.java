/*
 * Takes a PullRefreshView and keeps nothing, so building it has no effect.
 */
package com.qihoo360.wenda.view;

/**
 * Built by each PullRefreshView constructor and dropped; it holds nothing.
 */
final class RefreshBinder {
    RefreshBinder(PullRefreshView view) {
    }
}
