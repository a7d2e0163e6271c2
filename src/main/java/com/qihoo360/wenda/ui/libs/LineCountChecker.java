/*
 * Runs after layout to set the collapsed state: a full view with more than four lines is hidden
 * behind the truncated view and an expand button labelled 展开, otherwise only the full view shows.
 * Each run resets any expanded state.
 */
package com.qihoo360.wenda.ui.libs;

import android.view.View;

final class LineCountChecker implements Runnable {

    private ExpandableTextView owner;

    LineCountChecker(ExpandableTextView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        int lines = owner.answerAllView.getLineCount();
        if (lines > 4) {
            owner.answerAllView.setVisibility(View.GONE);
            owner.answerEllipsisView.setVisibility(View.VISIBLE);
            owner.expandButton.setVisibility(View.VISIBLE);
            owner.expandButton.setText("展开");
        } else {
            owner.answerAllView.setVisibility(View.VISIBLE);
            owner.answerEllipsisView.setVisibility(View.GONE);
            owner.expandButton.setVisibility(View.GONE);
        }
    }
}
