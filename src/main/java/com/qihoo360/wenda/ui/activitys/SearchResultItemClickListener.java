/*
 * Opens the question detail screen for a tapped search result, passing that result's ask id to the
 * intent built by SearchQuestionDetailActivity.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.response.SearchResultResponse;

final class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
    private SearchActivity activity;

    SearchResultItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Calculate position.
        pos--;

        // Check position is out of bounds.
        if (pos > activity.resultAdapter.getCount() - 1) {
            return;
        }

        SearchResultResponse.SearchData.DataList item = activity.resultList.get(pos);
        String askId = item.getAsk_id();
        activity.startActivity(SearchQuestionDetailActivity.hasComponent(askId));
    }
}
