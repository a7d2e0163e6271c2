package com.qihoo360.wenda.ui.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.ui.adapter.BaseListAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;

/**
 * A bare pull-to-refresh list with a transparent divider and an empty selector. No adapter,
 * refresh listener or click handler is set.
 */
public class ListFragment extends BasicFragment {

    private PullToRefreshListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PullToRefreshListView(getActivity());


        ((ListView) listView.i()).setDivider(getResources().getDrawable(android.R.color.transparent));

        ((ListView) listView.i()).setDividerHeight(0);
        ((ListView) listView.i()).setSelector(new StateListDrawable());
        // BOTH is set from the start.
        listView.a(com.qihoo360.wenda.ui.libs.pulltorefresh.q.BOTH);

        // The casts choose which overload receives null.
        listView.a((ListAdapter) null);
        listView.a((com.qihoo360.wenda.ui.libs.pulltorefresh.s) null);
        listView.a((AdapterView.OnItemClickListener) null);

        return listView;
    }

    @Override
    public final void onTaskSuccess(String taskKey, String result) {
        if (getActivity() != null) {
            listView.o();
            BaseListAdapter adapter = null;
            if (adapter != null && adapter.hasMore()) {
                listView.a(com.qihoo360.wenda.ui.libs.pulltorefresh.q.PULL_FROM_START);
            }
        }
    }

    @Override
    public final void onTaskFailure(ErrorCode errorCode) {
        // The error toast is shown only while attached.
        listView.o();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
