/*
 * Holds the inputs for one question-detail GET request and appends them to the inherited params
 * list as name/value pairs. The constructor only stores values, buildOptionParams does the
 * appending, and buildFinalParams adds nothing.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class QuestionDetailGetParam extends BusinessHttpGetParam {
	public static final String KEY_QUESTION_ID = "ask_id";
	public static final String KEY_ONLY_ANSWER = "only_answer";
	
	private int uid;
	private String questionId;
	private boolean onlyAnswer;
	private int flag;
	private String offset;
	private int length;

	public QuestionDetailGetParam(Context context, String url, int uid,
			String questionId, boolean onlyAnswer, int flag, String offset,
			int length) {
		super(context, url);
		this.uid = uid;
		this.questionId = questionId;
		this.onlyAnswer = onlyAnswer;
		this.flag = flag;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public void buildOptionParams() {
		// The uid is sent under the key "qid". Each value goes through + "", so a null String such
		// as questionId or offset is sent as the literal text "null".
		params.add(new BasicNameValuePair("qid", uid + ""));
		params.add(new BasicNameValuePair(KEY_QUESTION_ID, questionId + ""));
		params.add(new BasicNameValuePair(KEY_ONLY_ANSWER, onlyAnswer + ""));
		params.add(new BasicNameValuePair("flag", flag + ""));
		params.add(new BasicNameValuePair("offset", offset + ""));
		params.add(new BasicNameValuePair("len", length + ""));
	}

	@Override
	public void buildFinalParams() {

	}
}
