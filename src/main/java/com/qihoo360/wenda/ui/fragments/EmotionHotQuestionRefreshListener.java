/*
 * Drives paging for the hot emotion question list. Each pull writes the fragment's shared cursor
 * and page fields, builds a hot-list request from them with the current qid and queues it on the
 * fragment. A refresh clears the cursor and asks for page 0, and a load-more continues from the
 * last row with page 1.
 */
package com.qihoo360.wenda.ui.fragments;

import android.widget.ListView;

import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.common.http.ApiClient;

final class EmotionHotQuestionRefreshListener implements OnRefreshListener<ListView> {
    private EmotionHotQuestionFragment fragment;

    EmotionHotQuestionRefreshListener(EmotionHotQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // The cursor and page are reset before the request is built, because the request is made
        // from these fields.
        fragment.lastAskId = "";
        fragment.page = 0;
        final HttpRequest r = WendaHelper.buildHotListRequest(ApiClient.getQid(), fragment.page, fragment.lastAskId, 11);
        // The builder can return null, and then nothing is queued and no request runs.
        if (r != null) {
            fragment.addTask(r);
        }
    }

    @Override
    public final void onLoadMore() {
        // With no rows this loads from the start. The last row's rank is the cursor here, whereas
        // the emotion list uses the ask id.
        if (fragment.adapter.getCount() == 0) {
            onRefresh();
            return;
        }
        // The rank is stored in the lastAskId field, which both paging calls pass as the cursor.
        fragment.lastAskId = fragment.adapter.getItemAt(fragment.adapter.getCount() - 1).getAsk_info().getRank();
        fragment.page = 1;
        final HttpRequest r = WendaHelper.buildHotListRequest(ApiClient.getQid(), fragment.page, fragment.lastAskId, 11);
        if (r != null) {
            fragment.addTask(r);
        }
    }
}
