/*
 * Adds a user id and a question id to a signed request whose shared pairs and sign come from
 * BusinessHttpGetParam.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class AgreeAskGetParam extends BusinessHttpGetParam {
	public static final String KEY_QUESTION_ID = "ask_id";
	
	private int qid;
	private String askId;
	
	public AgreeAskGetParam(Context context, String signStr, int qid, String askId) {
		super(context, signStr);
		this.qid = qid;
		this.askId = askId;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * Both pairs are added before the sign step, so both are part of what is hashed.
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(   BusinessHttpGetParam.KEY_QID, qid + ""));
		params.add(new BasicNameValuePair(KEY_QUESTION_ID, askId + ""));
	}
}
