/*
 * Plain bean filled by Gson from the reply. The machine id is kept as text, while qid is an int.
 */
package com.qihoo360.wenda.model;

/**
 * Request arguments the server echoes back with an agree (req_args): who agreed, from which machine.
 */
public class Agree {
	private String mid;
	private int qid;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}
}
