/*
 * Callback run by TipsUpdateReceiver whenever a tips-update broadcast is delivered.
 */
package com.qihoo360.wenda.common;

public interface TipsUpdateListener {
	void onTipsUpdate();
}
