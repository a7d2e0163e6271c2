/*
 * Response for agreeing with a question: BaseResponse fields plus an AgreeAskData payload reached
 * through getData and setData.
 */
package com.qihoo360.wenda.model;

/**
 * Response类：赞同提问 <BR>
 * --------------------------------------------------- <BR>
 */
public class AgreeAskResponse extends BaseResponse {
	private AgreeAskData data;

	public AgreeAskData getData() {
		return data;
	}

	public void setData(AgreeAskData data) {
		this.data = data;
	}
}
