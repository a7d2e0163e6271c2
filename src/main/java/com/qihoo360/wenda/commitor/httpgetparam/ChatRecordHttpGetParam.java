/*
 * Builds a request keyed by user, question and answer ids; buildFinalParams leaves the list
 * unchanged, so the method pair is sent as well.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class ChatRecordHttpGetParam extends BusinessHttpGetParam {
	public static final String KEY_QUESTION_ID     = "ask_id";
	public static final String KEY_ANSWER_ID       = "ans_id";
	
	private int uid;
	private String askId;
	private String answerId;
	
	public ChatRecordHttpGetParam(Context context, String subUrl, int uid, String askId, String answerId) {
		super(context, subUrl);
		this.uid = uid;
		this.askId = askId;
		this.answerId = answerId;
	}

	@Override
	public void buildFinalParams() {
	}
	
	/**
	 * The order in which pairs are added does not affect the sign, because getSign sorts them
	 * first; a null id is sent as "null".
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_QID, uid + ""));
		params.add(new BasicNameValuePair(KEY_QUESTION_ID, askId + ""));
		params.add(new BasicNameValuePair(KEY_ANSWER_ID, answerId + ""));
	}
}
