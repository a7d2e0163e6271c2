/*
 * Builds the request that posts a question: author id, hide flag, text, a hash of the attached
 * image, category, src and to_qid. These are signed with the shared pairs from
 * BusinessHttpGetParam and all are kept after signing.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.common.BitmapHelper;

import org.apache.http.message.BasicNameValuePair;

public class LaunchQuestionGetParam extends BusinessHttpGetParam {
	public static final String KEY_CONTENT = "content";
	public static final String KEY_IMAGE_HASH = "img_hash";
	public static final String KEY_IS_HIDE = "is_hide";
	public static final String KEY_CID = "cid";
	public static final String KEY_SRC = "src";
	public static final String KEY_TO_QID = "to_qid";
	
	private String content;
	private String image;
	private int authorUid;
	private int is_hide;
	private int src;
	private int to_qid;
	private int cid;
	
	/**
	 * Shorter form: cid, src and to_qid all become 0 and are still sent.
	 */
	public LaunchQuestionGetParam(Context context, String subUrl, String content, String image, int authorUid, int is_hide) {
		this(context, subUrl, content, image, authorUid, is_hide, 0, 0 ,0);
	}
	
	public LaunchQuestionGetParam(Context context, String subUrl, String content, String image, int authorUid, int is_hide, int cid, int src, int to_qid) {
		super(context, subUrl);
		this.content = content;
		this.image = image;
		this.authorUid = authorUid;
		this.is_hide = is_hide;
		this.cid = cid;
		this.src = src;
		this.to_qid = to_qid;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * content has no + "", so a null stays null in the pair instead of becoming "null". The image
	 * hash is CommonUtils.md5 of the Base64 text that BitmapHelper produces from image, and it is
	 * computed inside build(), each time build() runs.
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_QID, authorUid + ""));
		params.add(new BasicNameValuePair(KEY_IS_HIDE, is_hide + ""));
		params.add(new BasicNameValuePair(KEY_CONTENT, content));
		params.add(new BasicNameValuePair(KEY_IMAGE_HASH, CommonUtils.md5(new BitmapHelper(image).toBase64())));
		
		params.add(new BasicNameValuePair(KEY_CID, cid + ""));
		params.add(new BasicNameValuePair(KEY_SRC, src + ""));
		params.add(new BasicNameValuePair(KEY_TO_QID, to_qid + ""));
	}
}
