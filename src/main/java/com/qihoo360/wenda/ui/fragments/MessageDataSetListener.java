/*
 * Message listener that redraws the message list by notifying its adapter on every message type it
 * receives.
 */
package com.qihoo360.wenda.ui.fragments;

import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgType;

final class MessageDataSetListener implements MsgListener {
    private MessageFragment fragment;

    MessageDataSetListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMessage(MsgType type) {
        fragment.messageAdapter.notifyDataSetChanged();
        // It returns false for every message type.
        return false;
    }
}
