/*
 * Builds a follow-up request in which type selects APPEND_ASK or APPEND_ANSWER; the key, user id,
 * question id, answer id and text are sent in both cases.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class AskCloselyGetParam extends BusinessHttpGetParam {
	/**
	 * Values for the type field, sent as "0" or "1".
	 */
	public static final int    APPEND_ASK    = 0;
	public static final int APPEND_ANSWER    = 1;
	
	public static final String KEY_TYPE 		 	   = "type";
	public static final String KEY_KEY 		 	       = "key";
	public static final String KEY_QUESTION_ID 	   = "ask_id";
	public static final String KEY_ANSWER_ID 		   = "ans_id";
	public static final String KEY_CONTENT     	   = "content";
	
	/**
	 * Not checked against the two constants; any int is sent as its decimal text.
	 */
	private int type;
	private String key;
	private int uid;
	private String askId;
	private String answerId;
	private String content;
	
	public AskCloselyGetParam(Context context, String signStr, int type, String key, int uid, String askId, String answerId, String content) {
		super(context, signStr);
		this.type = type;
		this.key = key;
		this.uid = uid;
		this.askId = askId;
		this.answerId = answerId;
		this.content = content;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * Every field becomes a pair whatever the type, so a null answerId is sent as the text "null".
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_TYPE,                         type + ""));
		
		params.add(new BasicNameValuePair(KEY_KEY,                          key + ""));
		
		params.add(new BasicNameValuePair(   BusinessHttpGetParam.KEY_QID,     uid + ""));
		params.add(new BasicNameValuePair(           KEY_QUESTION_ID,         askId + ""));
		params.add(new BasicNameValuePair(           KEY_ANSWER_ID,           answerId + ""));
		
		params.add(new BasicNameValuePair(           KEY_CONTENT,            content + ""));
	}
}
