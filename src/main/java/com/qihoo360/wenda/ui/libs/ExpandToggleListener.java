/*
 * Toggles an ExpandableTextView between its full and truncated text on each click. It treats a
 * GONE full view as the collapsed state and sets the button label to match the new state.
 */
package com.qihoo360.wenda.ui.libs;

import android.view.View;

final class ExpandToggleListener implements View.OnClickListener {
    private ExpandableTextView owner;

    ExpandToggleListener(ExpandableTextView view) {
        this.owner = view;
    }

    @Override
    public final void onClick(View v) {
        if (owner.answerAllView.getVisibility() == View.GONE) {
            owner.answerAllView.setVisibility(View.VISIBLE);
            owner.answerEllipsisView.setVisibility(View.GONE);
            owner.expandButton.setText("收起");
        } else {
            owner.answerAllView.setVisibility(View.GONE);
            owner.answerEllipsisView.setVisibility(View.VISIBLE);
            owner.expandButton.setText("展开");
        }
    }
}
