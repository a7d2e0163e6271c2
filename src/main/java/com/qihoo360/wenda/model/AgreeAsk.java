/*
 * Bean carrying the question id for agreeing with a question, alongside the fields inherited from
 * Agree.
 */
package com.qihoo360.wenda.model;

/**
 * Entity类：赞同提问的请求参数 <BR>
 * --------------------------------------------------- <BR>
 */
public class AgreeAsk extends Agree {
	
	private String ask_id;

	public String getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}
	
}
