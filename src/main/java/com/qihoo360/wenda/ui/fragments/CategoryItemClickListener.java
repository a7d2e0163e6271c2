/*
 * Handles a pick from the category list in QuestionFragment. It closes the popup, shows the chosen
 * name and maps the position to a category id. It reloads the question list from the start only
 * when that id differs from the one currently shown.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.common.http.ApiClient;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    CategoryItemClickListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuestionFragment.dismissCategoryPopup(fragment);
        fragment.categoryNameView.setText(fragment.categories[position]);
        // The last entry maps to the fixed id 573 instead of its position. For example, with 5
        // categories position 4 gives 573, while position 2 gives 2.
        if (position == fragment.categories.length - 1) {
            fragment.cid = 573;
            ApiClient.setDefaultCid(573);
        } else {
            fragment.cid = position;
            ApiClient.setDefaultCid(position);
        }
        // Picking the category already shown skips the reload, so the list and its scroll position
        // stay as they are.
        if (fragment.currentCid != fragment.cid) {
            fragment.currentCid = fragment.cid;

            fragment.listView.getRefreshableView().setSelection(1);
            fragment.listView.getRefreshableView().setSelectionAfterHeaderView();
            // An empty offset makes loadQuestionList fetch the first page.
            fragment.offset = "";
            fragment.progressDialog.show();
            QuestionFragment.loadQuestionList(fragment, 0);
        }
    }
}
