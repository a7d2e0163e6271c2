/*
 * Builds a paged list request: user id, flag, offset, page length, qid_me and cid are signed
 * together with the shared pairs, then the method pair is dropped from the list that is sent.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class AnswerListGetParam extends BusinessHttpGetParam {
	public static final String KEY_CID     	   = "cid";
	public static final String KEY_QID_ME	   = "qid_me";
	
	private int uid;
	private int flag;
	private String offset;	// 偏移量
	private int length;	// 想获取的记录长度
	private int qid_me;
	private int cid;
	
	/**
	 * Shorter form: cid defaults to 0, which is still sent as "0".
	 */
	public AnswerListGetParam(Context context, String signStr, int uid, int flag, String offset, int length, int qid_me) {
		this(context, signStr, uid, flag, offset, length, qid_me, 0);
	}
	
	public AnswerListGetParam(Context context, String signStr, int uid, int flag, String offset, int length, int qid_me, int cid) {
		super(context, signStr);
		this.uid = uid;
		this.flag = flag;
		this.offset = offset;
		this.length = length;
		this.qid_me = qid_me;
		this.cid = cid;
	}

	/**
	 * Runs after the sign, so index 0 is the method pair that buildBasicParams added first; it is
	 * covered by the sign but is no longer in what getNameValuePairs returns.
	 */
	@Override
	public void buildFinalParams() {
		params.remove(0);
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(   BusinessHttpGetParam.KEY_QID, uid + ""));
		params.add(new BasicNameValuePair(  BusinessHttpGetParam.KEY_FLAG, flag + ""));
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_OFFSET, offset + ""));
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_LENGTH, length + ""));
		params.add(new BasicNameValuePair(          KEY_QID_ME,             qid_me + ""));
		params.add(new BasicNameValuePair(              KEY_CID,                cid + ""));
	}
}
