/*
 * Runnable that starts the home list's refresh animation, but only when WendaHelper reports a
 * network connection.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo.speechrecognition.WendaHelper;

final class HomeRefreshTask implements Runnable {
    private HomeFragment fragment;

    HomeRefreshTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Offline, nothing happens, so the list does not enter a refreshing state that no request
        // would end.
        if (WendaHelper.isNetworkConnected(fragment.getActivity())) {
            fragment.listView.setRefreshing();
        }
    }
}
