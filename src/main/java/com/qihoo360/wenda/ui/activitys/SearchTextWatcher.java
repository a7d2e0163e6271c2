/*
 * Shows the clear-input icon while the search field holds any text and hides it once the field is
 * empty, checked after every edit; the other two callbacks do nothing.
 */
package com.qihoo360.wenda.ui.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    private SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            activity.clearImage.setVisibility(View.VISIBLE);
        } else {
            activity.clearImage.setVisibility(View.GONE);
        }
    }
}
