/*
 * Login-state listener that notifies the message adapter on every login-state change, so the
 * message list rebinds its rows.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo360.wenda.common.LoginStateListener;

final class MessageRefreshListener implements LoginStateListener {
    private MessageFragment fragment;

    MessageRefreshListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoginStateChanged() {
        fragment.messageAdapter.notifyDataSetChanged();
    }
}
