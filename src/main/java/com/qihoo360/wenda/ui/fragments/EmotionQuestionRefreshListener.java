/*
 * Drives paging for the emotion question list. It writes the fragment's shared cursor and page
 * fields and queues an ask-list request built from them with the current qid. A refresh clears the
 * cursor and uses page 0, and a load-more passes the last row's ask id with page 1.
 */
package com.qihoo360.wenda.ui.fragments;

import android.widget.ListView;

import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.common.http.ApiClient;

final class EmotionQuestionRefreshListener implements OnRefreshListener<ListView> {
    private EmotionQuestionFragment fragment;

    EmotionQuestionRefreshListener(EmotionQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // The cursor and page must be set before the request is built, since the request is made
        // from these fields.
        fragment.lastAskId = "";
        fragment.page = 0;
        final HttpRequest r = WendaHelper.buildAskListRequest(ApiClient.getQid(), fragment.page, fragment.lastAskId, 11);
        // A null request from the builder means nothing is queued for this pull.
        if (r != null) {
            fragment.addTask(r);
        }
    }

    @Override
    public final void onLoadMore() {
        // With no rows this loads from the start; otherwise the last row's ask id is the paging
        // cursor.
        if (fragment.adapter.getCount() == 0) {
            onRefresh();
            return;
        }
        fragment.lastAskId = fragment.adapter.getQuestion(fragment.adapter.getCount() - 1).getAsk_info().getAsk_id();
        fragment.page = 1;
        final HttpRequest r = WendaHelper.buildAskListRequest(ApiClient.getQid(), fragment.page, fragment.lastAskId, 11);
        if (r != null) {
            fragment.addTask(r);
        }
    }
}
