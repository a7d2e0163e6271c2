/*
 * Chat record response: BaseResponse fields plus a ChatRecordData payload.
 */
package com.qihoo360.wenda.model;

public class ChatRecordResponse extends BaseResponse {
	private ChatRecordData data;

	public ChatRecordData getData() {
		return data;
	}

	public void setData(ChatRecordData data) {
		this.data = data;
	}

}
