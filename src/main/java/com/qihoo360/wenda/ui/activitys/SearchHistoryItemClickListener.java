/*
 * Fills the search input with a tapped history keyword, hides the keyboard and runs the keyword
 * through the activity's hasComponent and saveHistory.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;
import android.widget.AdapterView;

final class SearchHistoryItemClickListener implements AdapterView.OnItemClickListener {
    private SearchActivity activity;

    SearchHistoryItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Positions at or past the keyword array's length are ignored: with 3 keywords, position 3
        // does nothing.
        if (pos < activity.historyKeywords.length) {
            activity.hideKeyboard();
            String keyword = activity.historyKeywords[pos];
            activity.inputEditText.setText(keyword);
            activity.hasComponent(keyword);
            activity.saveHistory(keyword);
        }
    }
}
