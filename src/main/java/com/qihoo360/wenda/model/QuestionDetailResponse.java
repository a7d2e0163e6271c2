/*
 * Question detail response: BaseResponse fields plus a QuestionDetailData payload exposed by
 * getData and setData.
 */
package com.qihoo360.wenda.model;

/**
 * Response类：问题详情 <BR>
 * --------------------------------------------------- <BR>
 */
public class QuestionDetailResponse extends BaseResponse {
	private QuestionDetailData data;

	public QuestionDetailData getData() {
		return data;
	}

	public void setData(QuestionDetailData data) {
		this.data = data;
	}
}
