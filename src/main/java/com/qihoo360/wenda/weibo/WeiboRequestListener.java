/*
 * WeiboLoginTask calls onComplete after storing the token, and onError with the SDK's exception
 * unchanged.
 */
package com.qihoo360.wenda.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

/** Receives the signed-in Weibo user as JSON ({"id","name"}) or the failure. */
public interface WeiboRequestListener {
	void onComplete(String response);

	void onError(WeiboException e);
}
