/*
 * Not a BaseResponse, so listeners get a null response object.
 */
package com.qihoo360.wenda.response;

import com.qihoo360.wenda.model.AskList;

/**
 * A page of questions (ask/asklist, ask/hotlist).
 */
public class QuestionCardResponse extends WendaResponse {
	private AskList data;

	public AskList getData() {
		return data;
	}
}
