/*
 * Conversation list response: BaseResponse fields plus a MyConversationListData payload.
 */
package com.qihoo360.wenda.model;

public class MyConversationListResponse extends BaseResponse {

	private MyConversationListData data;

	public MyConversationListData getData() {
		return data;
	}

	public void setData(MyConversationListData data) {
		this.data = data;
	}
}
