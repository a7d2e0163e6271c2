/*
 * Starts a search when the key code is Enter and consumes the event; any other key returns false
 * so the view's normal key handling continues.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.KeyEvent;
import android.view.View;

final class SearchEnterKeyListener implements View.OnKeyListener {
    private SearchActivity activity;

    SearchEnterKeyListener(SearchActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER)
            return false;
        activity.search();
        return true;
    }
}
