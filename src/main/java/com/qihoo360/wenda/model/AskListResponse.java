/*
 * Gson holder of one question page; data is null when absent.
 */
package com.qihoo360.wenda.model;

/** A page of questions (ask/asklist, ask/hotlist) handed as is to the emotion list. */
public class AskListResponse extends BaseResponse {
	private AskList data;

	public AskList getData() { return data; }
}
