/*
 * One-shot layout listener that sizes a spacer header from the measured category layout, adds it
 * to the QuestionFragment list, attaches the adapter, then unregisters itself.
 */
package com.qihoo360.wenda.ui.fragments;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private QuestionFragment fragment;
    private int headerHeight;
    private View headerView;

    HeaderLayoutListener(QuestionFragment fragment, View rightMarginView, int height) {
        this.fragment = fragment;
        this.headerView = rightMarginView;
        this.headerHeight = height;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver observer = fragment.categoryLayout.getViewTreeObserver();
        int layoutHeight = fragment.categoryLayout.getHeight();
        // The height is the category layout's measured height plus twice the given height; for
        // example, 120 and 30 give 180 pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                layoutHeight + headerHeight * 2);
        headerView.setLayoutParams(params);
        ((ListView) fragment.listView.getRefreshableView()).addHeaderView(headerView);
        // The adapter is set after the header is added, the order that older ListView versions
        // require.
        fragment.listView.setAdapter(fragment.adapter);
        // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
            observer.removeOnGlobalLayoutListener(this);
        } else {
            observer.removeGlobalOnLayoutListener(this);
        }
    }
}
