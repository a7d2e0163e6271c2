/*
 * Paging listener for the user's own answer list. It keeps the fragment's lastRank and offset
 * fields and passes them with the signed-in qid to WendaHelper's request builder. Each built
 * request is queued through fragment.addTask. The value 21 is sent unchanged on both paths.
 */
package com.qihoo360.wenda.ui.fragments;

import android.widget.ListView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

/**
 * Pull listener for the user's own answers. onRefresh() loads from the start, and onLoadMore()
 * pages after the last loaded answer.
 */
final class MyAnswerPullListener implements OnRefreshListener<ListView> {
    private MyAnswerListFragment fragment;

    MyAnswerPullListener(MyAnswerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // An empty lastRank with offset 0 restarts the list from its top.
        fragment.lastRank = "";
        fragment.offset = 0;
        HttpRequest request = WendaHelper.buildUserAnswerListRequest(ApiClient.getQid(), fragment.offset,
                fragment.lastRank, 21);
        // When the builder returns null, no task is queued.
        if (request != null) {
            fragment.addTask(request);
        }
    }

    @Override
    public final void onLoadMore() {
        // The index is the adapter count minus one, so with 21 loaded answers item 20's ans_id
        // becomes lastRank.
        fragment.lastRank = fragment.adapter.getItemAt(fragment.adapter.getCount() - 1).getAnswer_info().getAnswer_info()
                .getAns_id();
        // 1 marks a follow-on page; onRefresh() sends 0.
        fragment.offset = 1;
        HttpRequest request = WendaHelper.buildUserAnswerListRequest(ApiClient.getQid(), fragment.offset,
                fragment.lastRank, 21);
        if (request != null) {
            fragment.addTask(request);
        }
    }
}
