/*
 * Builds the pairs for posting an answer: a key, the user id, the question id, the answer text and
 * an anonymity flag, all placed between the shared header pairs and the sign.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class AnswerGetParam extends BusinessHttpGetParam {
	public static final String KEY_KEY 		 	   = "key";
	public static final String KEY_QUESTION_ID 	   = "ask_id";
	public static final String KEY_CONTENT     	   = "content";
	public static final String KEY_ANONYMOUS	   = "is_hide";
	
	private String key;
	private int uid;
	private String askId;
	private String content;
	private boolean isHide;
	
	public AnswerGetParam(Context context, String subUrl, String key, int uid, String askId, String content, boolean isHide) {
		super(context, subUrl);
		this.key = key;
		this.uid = uid;
		this.askId = askId;
		this.content = content;
		this.isHide = isHide;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * isHide + "" sends the words "true" or "false", not 1 or 0. A null key, askId or content is
	 * sent as the text "null". The content is added as given, with no encoding at this step.
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_KEY,                key + ""));
		params.add(new BasicNameValuePair(   BusinessHttpGetParam.KEY_QID,                uid + ""));
		params.add(new BasicNameValuePair(           KEY_QUESTION_ID, askId + ""));
		params.add(new BasicNameValuePair(           KEY_CONTENT,     content + ""));
		params.add(new BasicNameValuePair(           KEY_ANONYMOUS,   isHide + ""));
	}
}
