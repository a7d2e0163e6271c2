/*
 * Builds the requests behind the user's own-question list. A pull-down restarts from offset 0 with
 * an empty rank, and a pull-up continues from the ask id of the last row with offset 1. Each
 * request goes through the fragment's addTask, and a null request is skipped.
 */
package com.qihoo360.wenda.ui.fragments;

import android.widget.ListView;

import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo.speechrecognition.WendaHelper;

final class MyAskRefreshListener implements OnRefreshListener<ListView> {

    private MyAskListFragment fragment;

    MyAskRefreshListener(MyAskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.lastRank = "";
        fragment.offset = 0;
        HttpRequest request = WendaHelper.buildUserAskListRequest(ApiClient.getQid(), fragment.offset,
                fragment.lastRank, 21);
        if (request != null) {
            fragment.addTask(request);
        }
    }

    @Override
    public final void onLoadMore() {
        // Reads the last row, so the adapter must hold at least one question here.
        fragment.lastRank = fragment.adapter.getQuestion(fragment.adapter.getCount() - 1).getAsk_id();
        fragment.offset = 1;
        HttpRequest request;
        request = WendaHelper.buildUserAskListRequest(ApiClient.getQid(), fragment.offset, fragment.lastRank, 21);
        if (request != null) {
            fragment.addTask(request);
        }
    }
}
