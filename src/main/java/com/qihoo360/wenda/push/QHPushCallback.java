/*
 * Callback for a lost push connection and for each batch of arrived messages.
 */
package com.qihoo360.wenda.push;

import java.util.List;

public interface QHPushCallback {
    void connectionLost(Throwable cause);

    void messageArrived(String userId, List<MessageData> messages);
}
