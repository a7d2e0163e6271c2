/*
 * Adds the user id, question id and answer id to a signed request; nothing is removed after
 * signing, so the method pair stays in the sent list.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class AgreeAnsGetParam extends BusinessHttpGetParam {
	public static final String KEY_QUESTION_ID = "ask_id";
	public static final String KEY_ANSWER_ID = "ans_id";
	
	private int qid;
	private String askId;
	private String answerId;
	
	/**
	 * signStr is passed on as the sub-URL that the base class turns into the method pair.
	 */
	public AgreeAnsGetParam(Context context, String signStr, int qid, String askId, String answerId) {
		super(context, signStr);
		this.qid = qid;
		this.askId = askId;
		this.answerId = answerId;
	}

	@Override
	public void buildFinalParams() {
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(   BusinessHttpGetParam.KEY_QID, qid + ""));
		params.add(new BasicNameValuePair(KEY_QUESTION_ID, askId + ""));
		params.add(new BasicNameValuePair(KEY_ANSWER_ID, answerId + ""));
	}
}
