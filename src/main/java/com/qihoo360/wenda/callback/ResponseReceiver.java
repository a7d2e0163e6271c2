/*
 * Callback through which a commitor hands back the raw reply text of its request, which may be an
 * error JSON or null.
 */
package com.qihoo360.wenda.callback;

/**
 * Gets the raw reply of a commitor's request: the body, an error JSON, or null.
 */
public interface ResponseReceiver {
	void receive(String json);
}
