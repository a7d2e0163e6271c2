/*
 * Login listener that notifies the message adapter after each login, so the message list rebinds
 * its rows.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo360.wenda.common.LoginListener;

final class MessageUpdateListener implements LoginListener {
    private MessageFragment fragment;

    MessageUpdateListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLogin() {
        fragment.messageAdapter.notifyDataSetChanged();
    }
}
