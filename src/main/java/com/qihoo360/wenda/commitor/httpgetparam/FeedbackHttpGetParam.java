/*
 * Sends feedback text and contact details with the user id in a signed request; all pairs, the
 * method pair included, are kept after signing.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackHttpGetParam extends BusinessHttpGetParam {
	public static final String KEY_CONTENT      = "content";
	public static final String KEY_CONTACT      = "contact";
	
	private int uid;
	private String content;
	private String contact;
	
	public FeedbackHttpGetParam(Context context, String subUrl, int uid, String content, String contact) {
		super(context, subUrl);
		this.uid = uid;
		this.content = content;
		this.contact = contact;
	}

	@Override
	public void buildFinalParams() {
	}
	
	/**
	 * content and contact go in as given and become "null" when null; an empty contact still
	 * yields a pair with an empty value.
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_QID, uid + ""));
		params.add(new BasicNameValuePair(KEY_CONTENT, content + ""));
		params.add(new BasicNameValuePair(KEY_CONTACT, contact + ""));
	}
}
