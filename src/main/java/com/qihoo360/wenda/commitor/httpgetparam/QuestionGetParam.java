/*
 * Holds the filter and paging inputs for a question-list GET request and appends them to the
 * inherited params list. buildOptionParams adds five pairs in a fixed order, and buildFinalParams
 * then removes one pair from the front of the list.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class QuestionGetParam extends BusinessHttpGetParam {
	/**
	 * Callers pass these as status, and each is sent unchanged as decimal text. The class does not
	 * check status against them.
	 */
	public static final int STATUS_UNSOLVED = 10;
	public static final int STATUS_HAS_RECOMMEND = 11;
	public static final int STATUS_SOLVED = 20;
	public static final int ALL_CATEGORY = 0;
	public static final String KEY_STATUS = "status";
	public static final String KEY_CID = "cid";
	
	private int status;
	private int cid;
	private int flag;
	private String offset;
	private int length;

	public QuestionGetParam(Context context, String url, int status, int cid,
			int flag, String offset, int length) {
		super(context, url);
		this.status = status;
		this.cid = cid;
		this.flag = flag;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_STATUS, status + ""));
		params.add(new BasicNameValuePair(KEY_CID, cid + ""));
		params.add(new BasicNameValuePair("flag", flag + ""));
		params.add(new BasicNameValuePair("offset", offset + ""));
		params.add(new BasicNameValuePair("len", length + ""));
	}

	@Override
	public void buildFinalParams() {
		// Drops whatever pair sits at index 0 of params at this point. If the order in which pairs
		// are added earlier changes, a different parameter is lost here.
		params.remove(0);
	}
}
