/*
 * Callbacks arrive in order and stop at the first one with isValid false.
 */
package com.qihoo360.wenda.response;

import com.qihoo360.wenda.model.BaseResponse;

/**
 * A screen's side of a response handler: envelope check, data check, then stored.
 */
public interface ResponseListener {
	void onBasicValid(boolean isValid, int code, BaseResponse response);

	void onOptionValid(boolean isValid, int code, BaseResponse response);

	void onSaveComplete();
}
