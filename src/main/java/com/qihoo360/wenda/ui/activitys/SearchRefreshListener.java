package com.qihoo360.wenda.ui.activitys;

import android.text.TextUtils;
import android.widget.ListView;

import com.qihoo360.wenda.ui.libs.pulltorefresh.s;

final class SearchRefreshListener implements s<ListView> {

    private SearchActivity activity;

    SearchRefreshListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens on this callback.
     */
    @Override
    public final void a() {

    }

    @Override
    public final void b() {

        // 加载更多
        String trim = activity.inputEditText.getText().toString()
                .trim();
        // Loads the next page for the trimmed search text; a blank query loads nothing.
        if (!TextUtils.isEmpty(trim)) {

            activity.hasComponent(trim);
        }
    }

}
