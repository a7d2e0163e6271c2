/*
 * Bean holding the answer id and question id used when agreeing with an answer, on top of the
 * fields from Agree; setters store values without checks.
 */
package com.qihoo360.wenda.model;

/**
 * Entity类：赞同回答的请求参数 <BR>
 * --------------------------------------------------- <BR>
 */
public class AgreeAns extends Agree {
	private String ans_id;
	private String ask_id;


	public String getAns_id() {
		return ans_id;
	}

	public String getAsk_id() {
		return ask_id;
	}

	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}

	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}

	
}
