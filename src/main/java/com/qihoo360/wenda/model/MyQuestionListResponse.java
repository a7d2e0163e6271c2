/*
 * Question list response: BaseResponse fields plus a MyQuestionListData payload reached through
 * getData and setData.
 */
package com.qihoo360.wenda.model;

/**
 * Response类：我的提问列表 <BR>
 * --------------------------------------------------- <BR>
 */
public class MyQuestionListResponse extends BaseResponse {
	private MyQuestionListData data;

	public MyQuestionListData getData() {
		return data;
	}

	public void setData(MyQuestionListData data) {
		this.data = data;
	}
}
