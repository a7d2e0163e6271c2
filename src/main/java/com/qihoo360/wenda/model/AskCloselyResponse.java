/*
 * Follow-up question response: BaseResponse fields plus an AskCloselyData payload exposed by
 * getData and setData.
 */
package com.qihoo360.wenda.model;

/**
 * Response类：追问Response <BR>
 * --------------------------------------------------- <BR>
 */
public class AskCloselyResponse extends BaseResponse {
	private AskCloselyData data;

	public AskCloselyData getData() {
		return data;
	}

	public void setData(AskCloselyData data) {
		this.data = data;
	}
}
