/*
 * Bean for the data returned after a follow-up question: the ids of the question, the answer and
 * the follow-up itself, an audit status and a key.
 */
package com.qihoo360.wenda.model;

/**
 * Entity类：追问数据 <BR>
 * --------------------------------------------------- <BR>
 */
public class AskCloselyData {
	private String ans_id;
	private String append_id;
	private String ask_id;
	/**
	 * Audit status is a plain int; this class does not interpret its values.
	 */
	private int audit_status;
	private String key;

	public String getAns_id() {
		return ans_id;
	}

	public String getAppend_id() {
		return append_id;
	}

	public String getAsk_id() {
		return ask_id;
	}

	public int getAudit_status() {
		return audit_status;
	}

	public String getKey() {
		return key;
	}

	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}

	public void setAppend_id(String append_id) {
		this.append_id = append_id;
	}

	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}

	public void setAudit_status(int audit_status) {
		this.audit_status = audit_status;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
