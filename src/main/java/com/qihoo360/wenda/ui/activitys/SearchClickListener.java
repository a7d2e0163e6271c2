/*
 * Routes clicks from the search screen's views by id, covering leaving, searching the typed or
 * tapped text, the history-clearing popup, clearing the input and starting a new question from the
 * input; ids not handled do nothing.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;

final class SearchClickListener implements View.OnClickListener {
    private SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                activity.finish();
                break;
            case R.id.txt_send:
                activity.search();
                break;

            case R.id.img_add:
                // The tapped suggestion's tag holds its text, which replaces the input before the
                // search runs.
                activity.inputEditText.setText((String) v.getTag());
                activity.search();
                break;

            case R.id.layout_delHistory:
                activity.deleteHistoryPopup.show();
                break;

            case R.id.img_del:
                activity.inputEditText.setText("");
                break;

            case R.id.btn_delete:
                // Stores an empty history string, reloads historyKeywords from that store so the
                // array matches it, then hides the history list and closes the confirmation popup.
                ApiClient.setSearchHistory("");
                activity.historyKeywords = SearchActivity.loadHistory();
                activity.historyListView.setVisibility(View.GONE);
                activity.deleteHistoryPopup.dismiss();
                break;

            case R.id.btn_cancel:
                activity.deleteHistoryPopup.dismiss();
                break;

            case R.id.btn_ask:
                // The trimmed input goes to the ask screen's intent as is, even when it is empty.
                String question = activity.inputEditText.getText().toString().trim();
                activity.startActivity(AskActivity.hasComponent(question));
                break;
        }
    }

}
