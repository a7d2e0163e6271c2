/*
 * Base reply envelope holding the request error code and its message. It also has a generic helper
 * that turns a JSON string into any class through a new Gson instance.
 */
package com.qihoo360.wenda.response;

import com.google.gson.Gson;

/**
 * Envelope of every server reply: req_err is 0 on success, otherwise req_errmsg tells why.
 */
public class WendaResponse {
	private int req_err;
	private String req_errmsg;

	public int getReq_err() {
		return req_err;
	}

	public void setReq_err(int req_err) {
		this.req_err = req_err;
	}

	public String getReq_errmsg() {
		return req_errmsg;
	}

	public void setReq_errmsg(String req_errmsg) {
		this.req_errmsg = req_errmsg;
	}

	/**
	 * Throws Gson's unchecked exception on malformed JSON and returns null for a literal null
	 * body; WendaKernel.check handles both cases.
	 */
	public static <T> T deserialize(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}
}
