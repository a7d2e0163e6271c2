package com.qihoo360.wenda.ui.activitys;

import android.text.TextUtils;
import android.widget.ListView;

import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

/**
 * Pull-to-refresh callbacks for SearchActivity's list: a pull-down refresh does nothing, and
 * load-more acts on the current search text.
 */
final class SearchRefreshListener implements OnRefreshListener<ListView> {

    private SearchActivity activity;

    SearchRefreshListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onLoadMore() {

        // 加载更多
        String trim = activity.inputEditText.getText().toString()
                .trim();
        // Text that is empty or only whitespace after trimming triggers nothing; otherwise the
        // trimmed text is passed to hasComponent.
        if (!TextUtils.isEmpty(trim)) {

            activity.hasComponent(trim);
        }
    }

}
