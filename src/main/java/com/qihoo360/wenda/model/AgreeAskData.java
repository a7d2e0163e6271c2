/*
 * Data payload of an agree-with-question response; it holds only the request arguments, typed as
 * AgreeAsk.
 */
package com.qihoo360.wenda.model;

/**
 * Entity类：赞同提问的返回数据 <BR>
 * --------------------------------------------------- <BR>
 */
public class AgreeAskData {
	private AgreeAsk req_args;

	public AgreeAsk getReq_args() {
		return req_args;
	}

	public void setReq_args(AgreeAsk req_args) {
		this.req_args = req_args;
	}
	
}
