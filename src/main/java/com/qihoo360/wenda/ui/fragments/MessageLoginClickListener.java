/*
 * Click handler for the message fragment's login prompt. Any click casts the host activity to
 * AbstractAppActivity and starts account selection, so any other host type throws
 * ClassCastException.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;

import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;

final class MessageLoginClickListener implements View.OnClickListener {
    private MessageFragment fragment;

    MessageLoginClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((AbstractAppActivity) fragment.getActivity()).selectOrAddAccount();
    }
}
