/*
 * Gson holder; data stays null when the reply lacks it.
 */
package com.qihoo360.wenda.model;

/** ask/answer: the new answer's ids and the key it was sent with. */
public class AnswerResponse extends BaseResponse {
	private AnswerData data;

	public AnswerData getData() { return data; }
}
