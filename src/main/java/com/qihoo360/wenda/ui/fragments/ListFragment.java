/*
 * Builds a bare PullToRefreshListView in code as the fragment's whole view, with both pull
 * directions allowed and no adapter or listeners bound. Task results only stop the refresh
 * indicator, and failures show the error as a toast.
 */
package com.qihoo360.wenda.ui.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.ui.adapter.BaseListAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;

public class ListFragment extends BasicFragment {

    private PullToRefreshListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PullToRefreshListView(getActivity());


        // A transparent divider of height 0 removes the lines between rows.
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));

        listView.getRefreshableView().setDividerHeight(0);
        // An empty StateListDrawable gives rows no pressed or focused highlight.
        listView.getRefreshableView().setSelector(new StateListDrawable());
        listView.setMode(Mode.BOTH);

        // Nothing is bound, so the list starts empty and no refresh or item clicks reach any
        // handler.
        listView.setAdapter(null);
        listView.setOnRefreshListener(null);
        listView.setOnItemClickListener(null);

        return listView;
    }

    @Override
    public final void onTaskSuccess(String taskKey, String result) {
        if (getActivity() != null) {
            listView.onRefreshComplete();
            BaseListAdapter adapter = null;
            if (adapter != null && adapter.hasMore()) {
                listView.setMode(Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public final void onTaskFailure(ErrorCode errorCode) {
        // The indicator is stopped even when detached; the toast is shown only while an activity
        // exists.
        listView.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
