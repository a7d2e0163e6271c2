/*
 * Runnable that puts the hot-line fragment's pull-to-refresh list into its refreshing state when
 * it runs.
 */
package com.qihoo360.wenda.ui.fragments;

final class ExportHotLineRefreshTask implements Runnable {
    private ExportHotLineFragment fragment;

    ExportHotLineRefreshTask(ExportHotLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.listView.setRefreshing();
    }
}
