/*
 * Implemented by Message; MiopClient reads and acknowledges these frames.
 */
package com.qihoo360.wenda.push;

import java.util.List;

/**
 * A frame read from the push server: its data records, none for a heartbeat.
 */
public interface MiopMessage {
	List<MessageData> getMessageDatas();
}
