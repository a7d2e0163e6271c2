/*
 * Bean for the data returned about an answer: its answer id, the id of the question it belongs to,
 * and a key string, all stored as given.
 */
package com.qihoo360.wenda.model;

/**
 * Entity类：回答数据 <BR>
 * --------------------------------------------------- <BR>
 */
public class AnswerData {
	private String ans_id;
	private String ask_id;
	private String key;
	
	public String getAns_id() {
		return ans_id;
	}
	
	public String getAsk_id() {
		return ask_id;
	}

	public String getKey() {
		return key;
	}

	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}

	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	
}
