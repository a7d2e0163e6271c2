/*
 * Builds a paged request: the user id, flag, offset and length are signed with the shared pairs,
 * then the method pair is removed from what is sent.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class MyConversationGetParam extends BusinessHttpGetParam {
	private int uid;
	private int flag;
	private String offset;	// 偏移量
	private int length;		// 想获取的记录长度
	
	public MyConversationGetParam(Context context, String signStr, int uid, int flag, String offset, int length) {
		super(context, signStr);
		this.uid = uid;
		this.flag = flag;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Index 0 is the method pair, because buildBasicParams adds it first and this step runs only
	 * after signing.
	 */
	@Override
	public void buildFinalParams() {
		params.remove(0);
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_QID, uid + ""));
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_FLAG, flag + ""));
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_OFFSET, offset + ""));
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_LENGTH, length + ""));
	}
}
