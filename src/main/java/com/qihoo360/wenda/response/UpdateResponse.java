/*
 * Not a BaseResponse, so listeners get a null response object.
 */
package com.qihoo360.wenda.response;

import com.qihoo360.wenda.model.UpdateData;

/**
 * The version on offer (misc/update).
 */
public class UpdateResponse extends WendaResponse {
	private UpdateData data;

	public UpdateData getData() {
		return data;
	}
}
