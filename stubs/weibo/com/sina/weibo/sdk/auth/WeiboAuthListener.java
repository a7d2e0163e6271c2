// Stand-in for the Sina Weibo SDK (a sign-in service no registry serves): only what the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Result of an authorization: uid, userName and access_token in the bundle. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	/**
	 * Lacks the SDK's onCancel callback.
	 */
	void onWeiboException(WeiboException e);
}
