/*
 * Gives PullRefreshView the method names of a pull-to-refresh list. The constructor inflates the
 * layout into this view, finds the ListView, adds a blank unselectable header row and defaults to
 * pulling from the top. setMode sets the header and footer flags, and the remaining methods
 * forward to the inner ListView or to PullRefreshView's refresh control.
 */
package com.qihoo360.wenda.ui.libs.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.view.PullRefreshView;

/**
 * 下拉刷新、上拉加载更多的列表：a PullRefreshView holding its own header, a
 * Pull_Refresh_ListView and a footer, under the names its callers use.
 */
public class PullToRefreshListView extends PullRefreshView {
    private ListView listView;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_list, this);
        // onFinishInflate is not called for a view whose children are inflated into it from code,
        // so it is called here once the children exist.
        onFinishInflate();
        // fresh_view must be a ListView in pull_to_refresh_list, or this cast throws.
        listView = (ListView) findViewById(R.id.fresh_view);
        // The list always starts with one empty header row, so item positions are one ahead of
        // the adapter's: callers subtract 1 or getHeaderViewsCount().
        listView.addHeaderView(new View(context), null, false);
        // The footer answers a pull-up gesture rather than loading by itself.
        autoLoadMore = false;
        // Pull-up stays off until a caller sets PULL_FROM_END or BOTH.
        setMode(Mode.PULL_FROM_START);
    }

    public final ListView getRefreshableView() {
        return listView;
    }

    public final void setMode(Mode mode) {
        // For example, BOTH enables both flags and DISABLED neither; the flags are inherited from
        // PullRefreshView.
        headerEnabled = mode == Mode.BOTH || mode == Mode.PULL_FROM_START;
        footerEnabled = mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
    }

    public final void setOnRefreshListener(OnRefreshListener<?> listener) {
        // Narrows the parameter type, so callers pass an OnRefreshListener whose default
        // onPullUpRefresh routes pull-up to onLoadMore.
        super.setOnRefreshListener(listener);
    }

    /** 结束下拉刷新或上拉加载 */
    public final void onRefreshComplete() {
        completeRefresh();
    }

    /** 显示刷新头并回调下拉刷新 */
    public final void setRefreshing() {
        startTopRefresh();
    }

    public final void setAdapter(ListAdapter adapter) {
        // The header row is added in the constructor, so it always precedes setAdapter, which
        // older platforms require for header views.
        listView.setAdapter(adapter);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    public final void setLoadingDrawable(Drawable drawable) {
        ((ProgressBar) findViewById(R.id.pull_fresh_header_progressbar)).setIndeterminateDrawable(drawable);
    }
}
