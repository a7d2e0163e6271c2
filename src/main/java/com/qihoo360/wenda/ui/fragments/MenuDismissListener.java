/*
 * When the popup window it is attached to closes, it starts the fragment's rotateDownAnimation on
 * arrowImage.
 */
package com.qihoo360.wenda.ui.fragments;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {

    MenuDismissListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;

    @Override
    public final void onDismiss() {
        fragment.arrowImage.startAnimation(fragment.rotateDownAnimation);
    }
}
