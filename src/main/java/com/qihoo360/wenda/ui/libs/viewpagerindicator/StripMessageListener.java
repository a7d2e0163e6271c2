/*
 * On every incoming message, whatever its type, refreshes the tab strip's tips through the strip
 * passed at construction.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgType;

final class StripMessageListener implements MsgListener {
    private PagerSlidingTabStrip strip;

    StripMessageListener(final PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final boolean onMessage(final MsgType msgType) {
        strip.refreshTips();
        // Returns false for every message type.
        return false;
    }
}
