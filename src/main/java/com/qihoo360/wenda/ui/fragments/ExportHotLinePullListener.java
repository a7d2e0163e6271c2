/*
 * Paging listener for the hot-line answer list. It keeps the fragment's cursor and offset fields
 * and passes them with the fragment's qid and the signed-in qid to WendaHelper's request builder.
 * Each built request is queued through fragment.addTask, which means the fragment's own task
 * handling receives the response. The value 11 is sent unchanged on both paths.
 */
package com.qihoo360.wenda.ui.fragments;

import android.widget.ListView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.ui.adapter.BaseListAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

/**
 * Pull listener for the expert hot-line list. onRefresh() starts over from the first page, and
 * onLoadMore() continues after the last loaded answer.
 */
final class ExportHotLinePullListener implements OnRefreshListener<ListView> {
    private ExportHotLineFragment fragment;

    ExportHotLinePullListener(ExportHotLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Clearing the cursor and setting offset 0 restarts the list from its top.
        fragment.cursor = "";
        fragment.offset = 0;
        HttpRequest request = WendaHelper.buildUserAnswerListWithMeRequest(fragment.qid, ApiClient.getQid(),
                fragment.offset, fragment.cursor, 11);
        // When the builder returns null, no task is queued.
        if (request != null) {
            fragment.addTask(request);
        }
    }

    @Override
    public final void onLoadMore() {
        // An empty adapter has no last answer to page from, so the pull ends at once without a
        // request.
        if (fragment.adapter.getCount() == 0) {
            fragment.listView.onRefreshComplete();
        } else {
            // The last loaded item's answer id becomes the cursor. With 22 loaded items, item 21's
            // ans_id is sent.
            fragment.cursor = ((QuestionAndAnswerInfo) fragment.adapter.getItems().get(fragment.adapter.getItems().size() - 1)).getAnswer_info().getAnswer_info().getAns_id();
            // 1 marks a follow-on page; onRefresh() sends 0 for a fresh load.
            fragment.offset = 1;
            HttpRequest request = WendaHelper.buildUserAnswerListWithMeRequest(fragment.qid, ApiClient.getQid(),
                    fragment.offset, fragment.cursor, 11);
            if (request != null) {
                fragment.addTask(request);
            }
        }
    }
}
